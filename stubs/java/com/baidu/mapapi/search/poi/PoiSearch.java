// Stand-in for the Baidu search SDK's PoiSearch, answering from the place table.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener mListener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        mListener = listener;
    }

    /**
     * Always returns true here, while the SDK returns false when it fails to start the search.
     */
    public boolean searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> pois = new ArrayList<>();
        for (PlaceTable.Place place : PlaceTable.search(option.mCity, option.mKeyword)) {
            pois.add(place.toPoiInfo());
        }
        final PoiResult result = new PoiResult(pois.isEmpty() ? null : pois);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    /** Answers still pending are dropped. */
    public void destroy() {
        mListener = null;
    }
}
