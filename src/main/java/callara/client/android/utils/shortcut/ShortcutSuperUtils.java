package callara.client.android.utils.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;

public class ShortcutSuperUtils {

    /**
     * Whether a pinned shortcut with this title exists. Launchers before Android 8 can't be asked,
     * so there it is false.
     */
    public static boolean isShortCutExist(Context context, String title, Intent intent) {
        if (Build.VERSION.SDK_INT < 26) {
            return false;
        }
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        for (ShortcutInfo info : manager.getPinnedShortcuts()) {
            if (title.equals(String.valueOf(info.getShortLabel()))) {
                return true;
            }
        }
        return false;
    }
}
