/*
 * Stand-in for AMap's location SDK, which needs AMap's servers and a device: only what
 * ClientLocationManager calls, backed by Android's LocationManager and Geocoder.
 */
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
