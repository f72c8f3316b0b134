// Stand-in for the Baidu map SDK's MyLocationConfiguration (how the own position is drawn; the map stand-in draws none).
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public enum LocationMode {
        NORMAL
    }

    /**
     * Arguments are dropped here; the SDK's configuration keeps them.
     */
    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
    }
}
