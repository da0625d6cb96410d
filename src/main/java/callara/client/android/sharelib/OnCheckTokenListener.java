package callara.client.android.sharelib;

/**
 * Receives whether a platform's stored sign-in token can still be used; one callback per check.
 */
public interface OnCheckTokenListener {
    public void onValid();
    public void onExpired();
}
