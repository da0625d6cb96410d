/*
 * Groups, per platform, what a host offers: whether the app is installed, whether a token is held,
 * whether that token has expired, sign-in and account info, then sharing and clearing the sign-in.
 * Checks that return boolean answer synchronously, while expiry checks, sign-in and account info
 * answer through listeners. ShareUtils offers counterparts that also take an Activity, some under
 * other names, such as sinaAuth for weiboAuth.
 */
package callara.client.android.sharelib;

/**
 * What a host offers for sharing and platform sign-in; ThirdShareModule implements it over
 * ShareUtils with its activity.
 */
public interface IShareInterface {
    /**
     * Each answers true when the platform's app is installed. In ShareUtils, QZone counts as
     * installed when QQ is.
     */
    public boolean checkWeiboClientValid();
    public boolean checkQQClientValid();
    public boolean checkWechatClientValid();
    public boolean checkQzoneClientValid();

    /**
     * Synchronous checks for a held sign-in token, with no expiry check.
     */
    public boolean checkWeiboToken();
    public boolean checkQZoneToken();
    public boolean checkQQToken();
    public boolean checkWechatToken();

    /**
     * Each answers through one of onValid or onExpired. QZone has no expiry check of its own here.
     */
    public void checkWeiboTokenExpired(OnCheckTokenListener listener);
    public void checkQQTokenExpired(OnCheckTokenListener listener);
    public void checkWechatTokenExpired(OnCheckTokenListener listener);

    public void weiboAuth(OnAuthListener listener);
    public void qqAuth(OnAuthListener listener);
    public void qZoneAuth(OnAuthListener listener);
    public void wechatAuth(OnAuthListener listener);

    public void getWeiboPlatformInfo(OnGetPlatformAccountInfoListener listener);
    public void getQQPlatformInfo(OnGetPlatformAccountInfoListener listener);
    public void getWeChatPlatformInfo(OnGetPlatformAccountInfoListener listener);

    /**
     * Weibo takes no title or link, so content is expected to carry the link.
     */
    public void shareToWeibo(String content, String imagePath, ShareUtils.PlatformShareListener listener);

    /**
     * isImageLocal: image is a file path when true, else an http url.
     */
    public void shareToQQ(String title, String content, String image, String url, boolean isImageLocal,
            ShareUtils.PlatformShareListener listener);
    public void shareToQZone(String title, String content, String image, String url, boolean isImageLocal,
            ShareUtils.PlatformShareListener listener);

    /**
     * shareType selects the WeChat message kind, and imagePath is a local file path.
     */
    public void shareToWechat(String title, String content, String imagePath, String url,
            int shareType, ShareUtils.PlatformShareListener listener);
    public void shareToWechatMoments(String title, String content, String imagePath, String url,
            int shareType, ShareUtils.PlatformShareListener listener);

    /**
     * No listener is given, because the SMS app reports nothing back.
     */
    public void shareToShortMessage(String mobile, String content);

    public void clearQQAuth();
    public void clearWeiboAuth();
    public void clearWechatAuth();
}
