// Stand-in for the Baidu search SDK's ReverseGeoCodeResult.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    /**
     * Only city and province are carried here, while the SDK's AddressComponent also has fields
     * such as district and street.
     */
    public static class AddressComponent {
        public String city;
        public String province;
    }

    private final LatLng mLocation;
    private final String mAddress;
    private final List<PoiInfo> mPoiList;
    private final AddressComponent mAddressDetail;

    ReverseGeoCodeResult(LatLng location, String address, List<PoiInfo> poiList, AddressComponent addressDetail) {
        mLocation = location;
        mAddress = address;
        mPoiList = poiList;
        mAddressDetail = addressDetail;
        error = poiList == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
    }

    public LatLng getLocation() {
        return mLocation;
    }

    public String getAddress() {
        return mAddress;
    }

    public List<PoiInfo> getPoiList() {
        return mPoiList;
    }

    public AddressComponent getAddressDetail() {
        return mAddressDetail;
    }
}
