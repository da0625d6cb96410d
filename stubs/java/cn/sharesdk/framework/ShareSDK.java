package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK, the share service, which is not rebuilt here: initSDK is all the app calls,
 * and it has nothing to set up. Sharing itself goes through callara.client.android.sharelib.ShareUtils.
 */
public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
