// Stand-in for the Baidu map SDK's MyLocationConfiguration (how the own position is drawn).
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public enum LocationMode {
        NORMAL
    }

    final LocationMode mLocationMode;
    final boolean mEnableDirection;
    final BitmapDescriptor mCustomMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        mLocationMode = mode;
        mEnableDirection = enableDirection;
        mCustomMarker = customMarker;
    }
}
