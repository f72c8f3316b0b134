// Stand-in for the Baidu map SDK's LatLngBounds (the area the map shows).
package com.baidu.mapapi.model;

public class LatLngBounds {
    private final LatLng mNortheast;
    private final LatLng mSouthwest;

    public LatLngBounds(LatLng northeast, LatLng southwest) {
        mNortheast = northeast;
        mSouthwest = southwest;
    }

    public LatLng getCenter() {
        return new LatLng((mNortheast.latitude + mSouthwest.latitude) / 2,
                (mNortheast.longitude + mSouthwest.longitude) / 2);
    }
}
