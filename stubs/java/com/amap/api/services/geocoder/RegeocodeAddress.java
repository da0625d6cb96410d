/*
 * Stand-in for AMap's search SDK, which needs AMap's servers: only what ClientLocationManager
 * calls, backed by Android's Geocoder.
 */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

    private final String mProvince;
    private final String mCity;

    RegeocodeAddress(String province, String city) {
        mProvince = province;
        mCity = city;
    }

    public String getProvince() {
        return mProvince;
    }

    public String getCity() {
        return mCity;
    }
}
