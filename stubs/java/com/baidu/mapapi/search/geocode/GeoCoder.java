// Stand-in for the Baidu search SDK's GeoCoder, answering from the place table.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
    /** Places farther than this from the asked point are not reported. */
    private static final double REVERSE_RADIUS = 2000;
    /** The address of a point is the one of the nearest place within this distance (a city's reach). */
    private static final double ADDRESS_RADIUS = 50000;

    private OnGetGeoCoderResultListener mListener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    /**
     * Always returns true here, while the SDK returns false when it fails to start the search.
     */
    public boolean geocode(GeoCodeOption option) {
        final GeoCodeResult result = new GeoCodeResult(find(option.mCity, option.mAddress));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    /**
     * Also always true here, unlike the SDK, which returns false when the search fails to start.
     */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        LatLng point = option.mLocation;
        List<PlaceTable.Place> near = PlaceTable.near(point, ADDRESS_RADIUS);
        final ReverseGeoCodeResult result;
        if (near.isEmpty()) {
            result = new ReverseGeoCodeResult(point, null, null, null);
        } else {
            List<PoiInfo> pois = new ArrayList<>();
            for (PlaceTable.Place place : PlaceTable.near(point, REVERSE_RADIUS)) {
                pois.add(place.toPoiInfo());
            }
            PlaceTable.Place nearest = near.get(0);
            ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
            detail.city = nearest.city;
            detail.province = nearest.province;
            result = new ReverseGeoCodeResult(point, nearest.address, pois, detail);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    /** The city itself when the address names it, else the first place of the city whose name or address contains it. */
    private static LatLng find(String city, String address) {
        if (address == null || address.isEmpty()) {
            return null;
        }
        double lat = 0;
        double lng = 0;
        int count = 0;
        for (PlaceTable.Place place : PlaceTable.all()) {
            if (place.inCity(address)) {
                lat += place.location.latitude;
                lng += place.location.longitude;
                count++;
            }
        }
        if (count > 0) {
            return new LatLng(lat / count, lng / count);
        }
        for (PlaceTable.Place place : PlaceTable.all()) {
            if (place.inCity(city) && (place.name.contains(address) || place.address.contains(address))) {
                return place.location;
            }
        }
        return null;
    }
}
