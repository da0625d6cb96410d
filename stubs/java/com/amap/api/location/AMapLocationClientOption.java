/*
 * Stand-in for AMap's location SDK, which needs AMap's servers and a device: only what
 * ClientLocationManager calls, backed by Android's LocationManager and Geocoder.
 */
package com.amap.api.location;

/**
 * Request options. The stand-in always answers once with the last known fix, so only needAddress
 * changes what it does; the others are taken and kept for nothing.
 */
public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    boolean needAddress;

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setLocationMode(AMapLocationMode mode) {
    }

    public void setOnceLocation(boolean once) {
    }

    public void setWifiActiveScan(boolean wifiActiveScan) {
    }

    public void setMockEnable(boolean mockEnable) {
    }

    public void setGpsFirst(boolean gpsFirst) {
    }
}
