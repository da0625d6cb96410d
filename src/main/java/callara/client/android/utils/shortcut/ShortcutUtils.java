package callara.client.android.utils.shortcut;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

public class ShortcutUtils {

    /**
     * Asks the launcher to pin a home-screen shortcut that starts the intent. Without duplicate
     * the shortcut's id is its name, so asking again gives no second icon.
     */
    public static void addShortcut(Context context, Intent intent, String name, boolean duplicate, Bitmap icon) {
        String id = duplicate ? name + System.currentTimeMillis() : name;
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, id)
                .setIntent(intent)
                .setShortLabel(name)
                .setIcon(IconCompat.createWithBitmap(icon))
                .build();
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }
}
