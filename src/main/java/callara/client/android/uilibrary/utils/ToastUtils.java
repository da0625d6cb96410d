/*
 * Builds and shows a toast in one call; the two-argument form uses the short duration.
 */
package callara.client.android.uilibrary.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short system toasts.
 */
public class ToastUtils {

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
     */
    public static void show(Context context, String text, int duration) {
        // Each call makes a new Toast; none is kept to cancel or reuse.
        Toast.makeText(context, text, duration).show();
    }
}
