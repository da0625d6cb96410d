/*
 * Maps each platform onto an installed app. Client checks look up the package, and shares build an
 * ACTION_SEND intent for that package and report the outcome to a PlatformShareListener. Every
 * token, expiry, sign-in and account-info call answers negatively at once, on the caller's thread.
 * QQ and QZone both go to the QQ package, and WeChat and Moments both go to the WeChat package, so
 * only the platform name passed to the listener tells them apart. onComplete means only that the
 * target app was started.
 */
package callara.client.android.sharelib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * Shares to the platforms through their own apps. The platforms' share and sign-in SDKs are not
 * part of this build: a share goes to the installed app with ACTION_SEND, and no account is ever
 * signed in, so sign-in, token and account-info requests all answer that there is none.
 */
public class ShareUtils {
    /**
     * These names are only reported to the listener; they choose no package.
     */
    private static final String PLATFORM_WEIBO = "SinaWeibo";
    private static final String PLATFORM_QQ = "QQ";
    private static final String PLATFORM_QZONE = "QZone";
    private static final String PLATFORM_WECHAT = "Wechat";
    private static final String PLATFORM_WECHAT_MOMENTS = "WechatMoments";

    private static final String PACKAGE_WEIBO = "com.sina.weibo";
    /**
     * QZone is shared to through the QQ app.
     */
    private static final String PACKAGE_QQ = "com.tencent.mobileqq";
    /**
     * Moments is shared to through the WeChat app.
     */
    private static final String PACKAGE_WECHAT = "com.tencent.mm";

    /**
     * The holder class is initialized on the first getInstance, which creates the one instance
     * lazily without explicit locking.
     */
    private static class SingletonHolder {
        public static final ShareUtils INSTANCE = new ShareUtils();
    }

    private ShareUtils() {
    }

    public static ShareUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public boolean checkWeiboClientValid(Activity activity) {
        return isInstalled(activity, PACKAGE_WEIBO);
    }

    public boolean checkQQClientValid(Activity activity) {
        return isInstalled(activity, PACKAGE_QQ);
    }

    public boolean checkWechatClientValid(Activity activity) {
        return isInstalled(activity, PACKAGE_WECHAT);
    }

    public boolean checkQzoneClientValid(Activity activity) {
        return isInstalled(activity, PACKAGE_QQ);
    }

    /**
     * Always false, because no token is ever stored; callers end up on their not-signed-in path.
     */
    public boolean checkWeiboToken(Activity activity) {
        return false;
    }

    public boolean checkQZoneToken(Activity activity) {
        return false;
    }

    public boolean checkQQToken(Activity activity) {
        return false;
    }

    public boolean checkWechatToken(Activity activity) {
        return false;
    }

    /**
     * Calls onExpired synchronously, before returning, on every call.
     */
    public void checkSinaTokenExpired(Activity activity, OnCheckTokenListener listener) {
        listener.onExpired();
    }

    public void checkQQTokenExpired(Activity activity, OnCheckTokenListener listener) {
        listener.onExpired();
    }

    public void checkWechatTokenExpired(Activity activity, OnCheckTokenListener listener) {
        listener.onExpired();
    }

    /**
     * Fails synchronously through onFail, so a listener gets its answer before this method
     * returns.
     */
    public void sinaAuth(Activity activity, OnAuthListener listener) {
        listener.onFail();
    }

    public void qqAuth(Activity activity, OnAuthListener listener) {
        listener.onFail();
    }

    public void qZoneAuth(Activity activity, OnAuthListener listener) {
        listener.onFail();
    }

    public void wechatAuth(Activity activity, OnAuthListener listener) {
        listener.onFail();
    }

    /**
     * Account info is never available, because no sign-in exists, so onFail is called at once.
     */
    public void getSinaPlatformInfo(Activity activity, OnGetPlatformAccountInfoListener listener) {
        listener.onFail();
    }

    public void getQQPlatformInfo(Activity activity, OnGetPlatformAccountInfoListener listener) {
        listener.onFail();
    }

    public void getWeChatPlatformInfo(Activity activity, OnGetPlatformAccountInfoListener listener) {
        listener.onFail();
    }

    /**
     * The content already holds the link.
     */
    public void shareToWeibo(Activity activity, String content, String imagePath, PlatformShareListener listener) {
        share(activity, PLATFORM_WEIBO, PACKAGE_WEIBO, content, imagePath, listener);
    }

    /**
     * isImageLocal: image is a file path when true, else an http url, which is not sent.
     */
    public void shareToQQ(Activity activity, String title, String content, String image, String url,
                          boolean isImageLocal, PlatformShareListener listener) {
        // The title, content and url become one block of text. A remote image (isImageLocal false)
        // is dropped, so the share is text only.
        share(activity, PLATFORM_QQ, PACKAGE_QQ, join(title, content, url), isImageLocal ? image : null, listener);
    }

    public void shareToQZone(Activity activity, String title, String content, String image, String url,
                             boolean isImageLocal, PlatformShareListener listener) {
        share(activity, PLATFORM_QZONE, PACKAGE_QQ, join(title, content, url), isImageLocal ? image : null, listener);
    }

    /**
     * shareType is always a web page here, which the text with its link stands for.
     */
    public void shareToWechat(Activity activity, String title, String content, String imagePath, String url,
                              int shareType, PlatformShareListener listener) {
        // The title, content and url become the text, and imagePath is attached only when that
        // file exists.
        share(activity, PLATFORM_WECHAT, PACKAGE_WECHAT, join(title, content, url), imagePath, listener);
    }

    public void shareToWechatMoments(Activity activity, String title, String content, String imagePath, String url,
                                     int shareType, PlatformShareListener listener) {
        share(activity, PLATFORM_WECHAT_MOMENTS, PACKAGE_WECHAT, join(title, content, url), imagePath, listener);
    }

    public void shareToShortMessage(Activity activity, String mobile, String content) {
        // The smsto: URI puts the number in the recipient field, and sms_body prefills the
        // message. If no app handles smsto, startActivity throws ActivityNotFoundException, which
        // is not caught here.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobile));
        intent.putExtra("sms_body", content);
        activity.startActivity(intent);
    }

    /**
     * There is nothing to clear, since no sign-in is ever stored.
     */
    public void clearQQAuth(Activity activity) {
    }

    public void clearWeiBoAuth(Activity activity) {
    }

    public void clearWechatAuth(Activity activity) {
    }

    private boolean isInstalled(Activity activity, String packageName) {
        try {
            // Flags 0 ask for no extra details. A missing package throws NameNotFoundException,
            // which becomes false.
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Sends the text, and the image when it is a file that exists, to the platform's app.
     */
    private void share(Activity activity, String platform, String packageName, String text, String imagePath,
                       PlatformShareListener listener) {
        // A missing app goes to onError with an ActivityNotFoundException that names the package,
        // and no intent is sent.
        if (!isInstalled(activity, packageName)) {
            listener.onError(platform, new ActivityNotFoundException(packageName + " is not installed"));
            return;
        }
        // setPackage limits the intent to that one app, so no chooser appears.
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(packageName).putExtra(Intent.EXTRA_TEXT, text);
        // An image is attached only when the path names an existing regular file. A URL, or a file
        // that is missing, falls back to plain text.
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).isFile()) {
            intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        } else {
            intent.setType("text/plain");
        }
        // Only ActivityNotFoundException is caught. Any other failure propagates to the caller
        // without a listener call.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            listener.onError(platform, e);
            return;
        }
        // Reached once the app has been launched; the user may still back out there.
        listener.onComplete(platform);
    }

    /**
     * The non-blank parts, a line each: callers pass " " or "" for a part they leave out.
     */
    private static String join(String... parts) {
        // For example, join("Tip", " ", "read more") gives "Tip\nread more": the blank part is
        // skipped, and no newline comes before the first part. An all-blank input gives "".
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part != null && part.trim().length() > 0) {
                sb.append(sb.length() > 0 ? "\n" : "").append(part);
            }
        }
        return sb.toString();
    }

    /**
     * ShareUtils calls onComplete or onError once per share and never calls onCancel.
     */
    public interface PlatformShareListener {
        void onComplete(String platform);

        void onError(String platform, Throwable t);

        void onCancel(String platform);
    }
}
