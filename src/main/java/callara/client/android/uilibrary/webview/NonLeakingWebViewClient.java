/*
 * Declares a WebViewClient subclass that overrides nothing and keeps the default handling.
 */
package callara.client.android.uilibrary.webview;

import android.webkit.WebViewClient;

public class NonLeakingWebViewClient extends WebViewClient {
}
