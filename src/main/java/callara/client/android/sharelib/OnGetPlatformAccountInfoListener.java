/*
 * Callbacks reporting an account-info request: completion with platform, id, expiry and profile
 * fields, failure, or cancellation.
 */
package callara.client.android.sharelib;

public interface OnGetPlatformAccountInfoListener {
    public void onComplete(String platform, String openId, long expiresIn, String nickname, int gender, String city, String avatar);
    public void onFail();
    public void onCancel();
}
