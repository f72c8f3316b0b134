// Stand-in for the Baidu search SDK's SuggestionSearch, answering from the place table.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceTable;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
    private OnGetSuggestionResultListener mListener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        mListener = listener;
    }

    /**
     * Always returns true here, while the SDK returns false when it fails to start the search.
     */
    public boolean requestSuggestion(SuggestionSearchOption option) {
        List<SuggestionResult.SuggestionInfo> suggestions = new ArrayList<>();
        for (PlaceTable.Place place : PlaceTable.search(option.mCity, option.mKeyword)) {
            SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
            info.key = place.name;
            info.city = place.city;
            info.pt = place.location;
            suggestions.add(info);
        }
        final SuggestionResult result = new SuggestionResult(suggestions.isEmpty() ? null : suggestions);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetSuggestionResult(result);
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
