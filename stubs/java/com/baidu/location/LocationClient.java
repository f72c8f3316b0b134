// Stand-in for the Baidu location SDK's LocationClient: the device position is the system property easycar.location ("lat,lng").
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The position comes only from the system property easycar.location and not from the device. Each
 * fix takes its city, province and address from the nearest entry in PlaceTable. With the property
 * unset no fix is ever delivered, unlike the Baidu SDK, which reports a failed fix.
 */
public class LocationClient {
    private static final String LOCATION_PROPERTY = "easycar.location";
    private static final float RADIUS = 30f;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mDeliver = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            BDLocation location = currentLocation();
            if (location != null) {
                for (BDLocationListener listener : new ArrayList<>(mListeners)) {
                    listener.onReceiveLocation(location);
                }
            }
            if (mStarted && mOption.mScanSpan > 0) {
                mHandler.postDelayed(this, mOption.mScanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public boolean isStarted() {
        return mStarted;
    }

    /** The first fix is posted now; more follow every scan span until stop(). */
    public void start() {
        if (!mStarted) {
            mStarted = true;
            mHandler.post(mDeliver);
        }
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mDeliver);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    /** Null when the property is unset: no fix. City, province and address come from the nearest known place. */
    private static BDLocation currentLocation() {
        String value = System.getProperty(LOCATION_PROPERTY);
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String[] parts = value.split(",");
        LatLng point = new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        PlaceTable.Place place = PlaceTable.nearest(point);
        return new BDLocation(point.latitude, point.longitude, RADIUS,
                place == null ? null : place.city,
                place == null ? null : place.province,
                place == null ? null : place.address);
    }
}
