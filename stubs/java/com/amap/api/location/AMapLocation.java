/*
 * Stand-in for AMap's location SDK, which needs AMap's servers and a device: only what
 * ClientLocationManager calls, backed by Android's LocationManager and Geocoder.
 */
package com.amap.api.location;

/**
 * One answer: error code 0 with a fix (location type 4, a cached fix) and, when asked for, its
 * address; 12 without location permission; 1 when the device has no fix.
 */
public class AMapLocation {

    int errorCode;
    int locationType;
    double latitude;
    double longitude;
    String province;
    String city;
    String district;
    String address;
    String road;

    public int getErrorCode() {
        return errorCode;
    }

    public int getLocationType() {
        return locationType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    public String getRoad() {
        return road;
    }
}
