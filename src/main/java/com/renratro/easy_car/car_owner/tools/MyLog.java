/*
 * Sends debug and error logs under one app tag, prefixed with the caller's simple class name.
 */
package com.renratro.easy_car.car_owner.tools;

import android.util.Log;

public class MyLog {

	private static final String TAG = "EsayCar-EndUser";

	public static void d(Object object, String message) {
		// A null object throws NullPointerException here.
		Log.d(TAG, object.getClass().getSimpleName() + ": " + message);
	}

	public static void e(Object object, String message) {
		Log.e(TAG, object.getClass().getSimpleName() + ": " + message);
	}

}
