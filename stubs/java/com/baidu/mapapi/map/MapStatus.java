// Stand-in for the Baidu map SDK's MapStatus (what the map shows).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatus {
    public final LatLng target;
    public final float zoom;
    /** The area shown; its centre is exactly the target. */
    public final LatLngBounds bound;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
        // half the shown span: about 2^(7 - zoom) degrees, a power of two made smaller
        // where needed so that the bound's centre comes back exactly as the target
        double half = Math.scalb(1.0, 7 - Math.round(zoom));
        LatLngBounds bound = around(target, half);
        while (!sameLatLng(bound.getCenter(), target)) {
            half /= 2;
            bound = around(target, half);
        }
        this.bound = bound;
    }

    private static LatLngBounds around(LatLng target, double half) {
        return new LatLngBounds(new LatLng(target.latitude + half, target.longitude + half),
                new LatLng(target.latitude - half, target.longitude - half));
    }

    private static boolean sameLatLng(LatLng a, LatLng b) {
        return a.latitude == b.latitude && a.longitude == b.longitude;
    }
}
