package callara.client.android.uilibrary.webview;

import android.content.Context;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * The app's web view, made in code; screens extend its two clients.
 */
public class CustomWebView extends AdvancedWebView {

    public CustomWebView(Context context) {
        super(context);
    }

    public static class CustomWebViewClient extends VideoEnabledWebViewClient {
    }

    /**
     * Hands a page's file input to the AdvancedWebView showing the page.
     */
    public static class CustomWebChromeClient extends NonLeakingWebClientChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            return webView instanceof AdvancedWebView
                    && ((AdvancedWebView) webView).openFileChooser(filePathCallback, fileChooserParams.createIntent());
        }
    }
}
