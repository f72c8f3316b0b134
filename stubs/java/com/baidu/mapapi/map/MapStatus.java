// Stand-in for the Baidu map SDK's MapStatus (what the map shows).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatus {
    public final LatLng target;
    public final float zoom;
    /** The area shown; only its centre, the target, is modelled. */
    public final LatLngBounds bound;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
        this.bound = new LatLngBounds(target, target);
    }
}
