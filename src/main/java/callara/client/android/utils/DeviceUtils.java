package callara.client.android.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Device facts sent with the login statistic.
 */
public class DeviceUtils {

    public static String getMac(Context context) {
        return new DeviceInfo(context).getWifiMAC();
    }

    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The SIM's subscriber id, or "" without one or without the permission.
     */
    public static String getIMSI(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = manager.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }
}
