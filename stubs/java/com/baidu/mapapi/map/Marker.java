// Stand-in for the Baidu map SDK's Marker (an added marker overlay).
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private final MarkerOptions mOptions;

    Marker(MarkerOptions options) {
        mOptions = options;
    }

    public LatLng getPosition() {
        return mOptions.mPosition;
    }

    public Bundle getExtraInfo() {
        return mOptions.mExtraInfo;
    }

    BitmapDescriptor getIcon() {
        return mOptions.mIcon;
    }
}
