/*
 * Declares the JPush message permission name as a string constant.
 */
package com.renratro.easy_car.car_owner;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE= "com.renratro.easy_car.car_owner.permission.JPUSH_MESSAGE";
    }
}
