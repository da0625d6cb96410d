/*
 * Stand-in for AMap's search SDK, which needs AMap's servers: only what ClientLocationManager
 * calls, backed by Android's Geocoder.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * A reverse-geocoding query. Android's Geocoder takes no radius or coordinate type, so those two
 * are taken and not used.
 */
public class RegeocodeQuery {

    final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }
}
