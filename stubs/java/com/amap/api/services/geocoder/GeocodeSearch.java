/*
 * Stand-in for AMap's search SDK, which needs AMap's servers: only what ClientLocationManager
 * calls, backed by Android's Geocoder.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;

public class GeocodeSearch {

    /**
     * The coordinate type of a query; Android's Geocoder takes the device's own coordinates.
     */
    public static final String AMAP = "amap";

    private final Context mContext;

    public GeocodeSearch(Context context) {
        mContext = context;
    }

    /**
     * The address at the query's point, as Android's Geocoder finds it; IOException without one.
     */
    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws IOException {
        List<Address> addresses = new Geocoder(mContext).getFromLocation(
                query.point.getLatitude(), query.point.getLongitude(), 1);
        if (addresses == null || addresses.isEmpty()) {
            throw new IOException("no address found");
        }
        Address address = addresses.get(0);
        return new RegeocodeAddress(address.getAdminArea(),
                address.getLocality() != null ? address.getLocality() : address.getSubAdminArea());
    }
}
