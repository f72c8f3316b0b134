// Stand-in for the Baidu search SDK's DrivingRouteLine (one driving route).
package com.baidu.mapapi.search.route;

public class DrivingRouteLine {
    private final int mDistance;

    DrivingRouteLine(int distance) {
        mDistance = distance;
    }

    /** Route length in metres. */
    public int getDistance() {
        return mDistance;
    }
}
