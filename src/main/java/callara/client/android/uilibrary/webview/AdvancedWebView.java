package callara.client.android.uilibrary.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A WebView that lets a page's file input pick a file (the hosting activity passes its results on
 * through onActivityResult) and that tears itself down in onDestroy.
 */
public class AdvancedWebView extends WebView {

    public static final int REQUEST_CODE_FILE_PICKER = 51426;

    private ValueCallback<Uri[]> mFileUploadCallback;

    public AdvancedWebView(Context context) {
        super(context);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts the picker from the hosting activity; false, and no callback, when it is no activity.
     */
    boolean openFileChooser(ValueCallback<Uri[]> callback, Intent intent) {
        if (!(getContext() instanceof Activity)) {
            return false;
        }
        // A page waits for one answer per request, so an unanswered one is closed first.
        if (mFileUploadCallback != null) {
            mFileUploadCallback.onReceiveValue(null);
        }
        mFileUploadCallback = callback;
        ((Activity) getContext()).startActivityForResult(intent, REQUEST_CODE_FILE_PICKER);
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE_FILE_PICKER && mFileUploadCallback != null) {
            mFileUploadCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            mFileUploadCallback = null;
        }
    }

    public void onDestroy() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();
        destroy();
    }
}
