// Stand-in for the Baidu map SDK's MapStatusUpdate (a change of what the map shows).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    /** New centre, or null to keep it. */
    final LatLng mTarget;
    /** New zoom, or NaN to keep it. */
    final float mZoom;
    /** Zoom change added to the current zoom. */
    final float mZoomBy;

    MapStatusUpdate(LatLng target, float zoom, float zoomBy) {
        mTarget = target;
        mZoom = zoom;
        mZoomBy = zoomBy;
    }
}
