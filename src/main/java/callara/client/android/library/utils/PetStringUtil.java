/*
 * Looks up string resources through BaseApplication.app, which must be set first.
 */
package callara.client.android.library.utils;

import callara.client.android.library.BaseApplication;

public class PetStringUtil {

    public static String getString(int resId) {
        return BaseApplication.app.getString(resId);
    }
}
