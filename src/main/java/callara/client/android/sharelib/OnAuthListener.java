/*
 * Callbacks reporting an authorization's result: completion with platform, id and expiry, failure,
 * or cancellation.
 */
package callara.client.android.sharelib;

public interface OnAuthListener {
    public void onComplete(String platform, String openId, long expiresIn);
    public void onFail();
    public void onCancel();
}
