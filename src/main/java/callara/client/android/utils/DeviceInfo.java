/*
 * Each getter asks one system service or provider for an identifier. Any exception, such as a
 * missing service or permission, and any value StringUtils.isEmpty rejects turn into "na", so
 * callers get a string instead of null or a throw.
 */
package callara.client.android.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Hardware identifiers for the installation id; each is "na" when the device does not give it.
 */
public class DeviceInfo {

    private static final String NA = "na";
    private static final Uri GSF_URI = Uri.parse("content://com.google.android.gsf.gservices");

    /**
     * Used for the system services and the content resolver; getWifiMAC goes through its
     * application context.
     */
    private final Context mContext;

    public DeviceInfo(Context context) {
        mContext = context;
    }

    public String getIMEI() {
        try {
            TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // A null manager throws inside the try, and so also returns na.
            return orNa(manager.getDeviceId());
        } catch (Exception e) {
            return NA;
        }
    }

    public String getWifiMAC() {
        try {
            WifiManager manager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return orNa(manager.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return NA;
        }
    }

    public String getBluetoothMAC() {
        try {
            return orNa(BluetoothAdapter.getDefaultAdapter().getAddress());
        } catch (Exception e) {
            return NA;
        }
    }

    /**
     * The Google Services Framework id (the "android_id" row of its settings provider) in hex.
     */
    public String getGSFID() {
        Cursor cursor = null;
        try {
            // Queries with "android_id" as the only selection argument; column 1 of the first row
            // holds the id as a decimal string.
            cursor = mContext.getContentResolver().query(GSF_URI, null, null, new String[]{"android_id"}, null);
            // No cursor, no row, or fewer than two columns all give na before any column is read.
            if (cursor == null || !cursor.moveToFirst() || cursor.getColumnCount() < 2) {
                return NA;
            }
            // A decimal value of 255 becomes "ff"; text that is not a number throws
            // NumberFormatException and falls through to na.
            return Long.toHexString(Long.parseLong(cursor.getString(1)));
        } catch (Exception e) {
            return NA;
        } finally {
            // The cursor is closed on every path, including the early na return.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static String orNa(String value) {
        return StringUtils.isEmpty(value) ? NA : value;
    }
}
