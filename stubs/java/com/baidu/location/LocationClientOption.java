// Stand-in for the Baidu location SDK's LocationClientOption (only the scan span is used).
package com.baidu.location;

public class LocationClientOption {
    int mScanSpan;

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public void setAddrType(String addrType) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }
}
