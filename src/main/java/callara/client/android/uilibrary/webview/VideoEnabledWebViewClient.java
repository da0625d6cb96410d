/*
 * Extends NonLeakingWebViewClient without overriding anything, so it behaves exactly like its
 * parent.
 */
package callara.client.android.uilibrary.webview;

public class VideoEnabledWebViewClient extends NonLeakingWebViewClient {
}
