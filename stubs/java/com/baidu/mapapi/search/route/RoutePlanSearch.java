// Stand-in for the Baidu search SDK's RoutePlanSearch: one driving route as long as the great-circle distance.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Collections;

public class RoutePlanSearch {
    private OnGetRoutePlanResultListener mListener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        mListener = listener;
    }

    /**
     * Always returns true here, while the SDK returns false when it fails to start the search.
     */
    public boolean drivingSearch(DrivingRoutePlanOption option) {
        int distance = (int) DistanceUtil.getDistance(option.mFrom.mLocation, option.mTo.mLocation);
        final DrivingRouteResult result = new DrivingRouteResult(
                Collections.singletonList(new DrivingRouteLine(distance)));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }
}
