// Stand-in for the Baidu location SDK's BDLocation (one position fix).
package com.baidu.location;

public class BDLocation {
    private final double mLatitude;
    private final double mLongitude;
    private final float mRadius;
    private final String mCity;
    private final String mProvince;
    private final String mAddrStr;

    BDLocation(double latitude, double longitude, float radius, String city, String province, String addrStr) {
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
        mCity = city;
        mProvince = province;
        mAddrStr = addrStr;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return mRadius;
    }

    /** City name with the 市 suffix, e.g. "北京市". */
    public String getCity() {
        return mCity;
    }

    public String getProvince() {
        return mProvince;
    }

    public String getAddrStr() {
        return mAddrStr;
    }
}
