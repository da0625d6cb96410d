/*
 * Declares a WebChromeClient subclass that adds no behavior of its own.
 */
package callara.client.android.uilibrary.webview;

import android.webkit.WebChromeClient;

public class NonLeakingWebClientChromeClient extends WebChromeClient {
}
