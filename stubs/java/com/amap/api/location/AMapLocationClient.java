/*
 * Stand-in for AMap's location SDK, which needs AMap's servers and a device: only what
 * ClientLocationManager calls, backed by Android's LocationManager and Geocoder.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

/**
 * startLocation() answers the listener once, on a thread of its own, with the newest last known
 * fix of the device's location providers, unless stopped before.
 */
public class AMapLocationClient {

    private final Context mContext;
    private volatile AMapLocationListener mListener;
    private AMapLocationClientOption mOption = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (mListener == listener) {
            mListener = null;
        }
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void startLocation() {
        final boolean needAddress = mOption.needAddress;
        new Thread(new Runnable() {
            @Override
            public void run() {
                AMapLocation location = locate(needAddress);
                AMapLocationListener listener = mListener;
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        }).start();
    }

    public void stopLocation() {
        // Unlike AMap's client, whose stopLocation only stops locating and keeps the listener
        // registered, this stub drops the listener, so a later startLocation answers nobody until
        // setLocationListener is called again.
        mListener = null;
    }

    public void onDestroy() {
        mListener = null;
    }

    private AMapLocation locate(boolean needAddress) {
        AMapLocation result = new AMapLocation();
        Location fix = null;
        try {
            LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (fix == null || location.getTime() > fix.getTime())) {
                    fix = location;
                }
            }
        } catch (SecurityException e) {
            result.errorCode = 12;
            return result;
        }
        if (fix == null) {
            result.errorCode = 1;
            return result;
        }
        result.locationType = 4;
        result.latitude = fix.getLatitude();
        result.longitude = fix.getLongitude();
        if (needAddress) {
            try {
                List<Address> addresses = new Geocoder(mContext).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    result.province = address.getAdminArea();
                    result.city = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
                    result.district = address.getSubLocality();
                    result.address = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
                    result.road = address.getThoroughfare();
                }
            } catch (Exception e) {
                // no address: the fix goes out without one
            }
        }
        return result;
    }
}
