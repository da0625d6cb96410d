/*
 * Unrelated app helpers: the channel from manifest meta-data, whether an activity is gone, a fixed
 * typeface, colour parsing with a fallback, and a once-a-day flag kept in its own private
 * preferences file.
 */
package callara.client.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;

public class Helper {

    private static final String CHANNEL_META_DATA = "PACKET_ID";
    private static final String PREFS_NAME = "helper";
    /**
     * Stores the day number of the last update offer, counted in whole days since the epoch.
     */
    private static final String KEY_CHECKED_VERSION_DAY = "checkedVersionDay";

    /**
     * The build channel, from the manifest meta-data PACKET_ID; 0 without one.
     */
    public static int getChannelNumber(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Only an integer meta-data value counts; Bundle.getInt returns the default when the
            // key holds another type.
            return info.metaData == null ? 0 : info.metaData.getInt(CHANNEL_META_DATA, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isDestroyedActivity(Activity activity) {
        // isDestroyed exists from API 17; below that only null and isFinishing are checked.
        return activity == null || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed());
    }

    /**
     * Whether screens draw under a translucent status bar, so that the title bar leaves room for it.
     */
    public static boolean isFullScreen() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static Typeface getCustomTypeface(Context context) {
        // Returns the default typeface whatever the context.
        return Typeface.DEFAULT;
    }

    public static int parseColor(String color, int defaultColor) {
        if (StringUtils.isEmpty(color)) {
            return defaultColor;
        }
        try {
            // Adds the leading # that Color.parseColor needs, so "ff0000" becomes "#ff0000"; text
            // it can't parse falls back to defaultColor.
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    /**
     * Whether the optional update was offered today already; the first call of a day marks the day.
     */
    public static boolean isCheckedVersion(Context context) {
        // Whole days since the epoch in UTC, so the day turns at UTC midnight, not at local
        // midnight.
        long today = System.currentTimeMillis() / (24 * 60 * 60 * 1000L);
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences.getLong(KEY_CHECKED_VERSION_DAY, -1) == today) {
            return true;
        }
        // apply updates the in-memory value at once, so a second call on the same day already sees
        // it.
        preferences.edit().putLong(KEY_CHECKED_VERSION_DAY, today).apply();
        return false;
    }
}
