/*
 * Hosts a CustomWebView under a title bar, progress bar, loading view and download banner, and
 * leaves the layout, title setup, first page load and command handlers to subclasses. onCreate
 * only sets the subclass layout; onPostCreate then wires the title bar, binds views, configures
 * the web view and calls onInitView and onLoadWebView, in that order, so both hooks see ready
 * views. Page events drive the chrome: a page start updates the right button and the download
 * banner, and a page finish updates the title and a second close button. The finish also injects a
 * script that posts the page HTML back through the local_obj bridge to set mHaveJs. Link loads go
 * through executeCommand, which hands them to system intents or to subclass handlers, and back
 * presses consult handlers, the loading view, mHaveJs and history in turn.
 */
package callara.client.android.petstar.ui.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.CommandHandlers;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.OnClickListener;
import callara.client.android.uilibrary.loadingview.LoadingView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.webview.CustomWebView;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.UriUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class WebViewActivity extends PetstarActivity {

    private TitleBar mTitleBar;
    private FrameLayout mWebLayout;
    private CustomWebView mWebView;
    private ProgressBar mProgressBar;
    private LoadingView mLoadingView;
    /**
     * Written by showSource on the JavaScript bridge thread; goBack reads it to call the page's
     * jumpUrl() instead of going back in history, then clears it.
     */
    private boolean mHaveJs;
    /**
     * Holds URLs whose download banner the user closed, so showDownloadBar keeps the banner hidden
     * when that URL starts again; onDestroy clears it and sets it to null.
     */
    private List<String> mClosedUrlList = new ArrayList<>(); // 缓存关闭掉的页面
    /**
     * Last URL reported by onPageStarted; the banner's close icon records it in mClosedUrlList.
     */
    private String mCurrentUrl;
    private View downloadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain titleBar, loadingView, progressBar, webLayout and download_bar
        // with a close_img inside, because the later findViewById casts assume every one of them.
        setContentView(onGetContentViewLayoutId());
    }

    public abstract int onGetContentViewLayoutId();

    private class MyWebChromeClient extends CustomWebView.CustomWebChromeClient {

        @Override
        public void onProgressChanged(WebView webView, int progress) {
            // A finished load resets the bar to 0, so it empties instead of staying full.
            if (progress == 100) {
                progress = 0;
            }
            mProgressBar.setProgress(progress);
            // Injection fires only when a callback reports exactly 40; if that value is skipped,
            // onPageFinished still injects the same script.
            if (progress == 40) {
                mWebView.loadUrl("javascript:window.local_obj.showSource('<head>'+"
                        + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The fixed not-found page title is blanked, so the title bar stays empty instead of
            // showing it.
            if ("找不到网页".equals(title)) {
                title = "";
            }
            if (isInterceptUrlTitle()) {
                mTitleBar.setTitleView(title);
            }
        }
    }

    /** 是否用网页标题修改Title */
    public boolean isInterceptUrlTitle() {
        // Subclasses return false to keep their own title; onReceivedTitle and onPageFinished both
        // check this.
        return true;
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();

        // Title bar first, then views, then settings; onInitView and onLoadWebView rely on
        // mWebView and mLoadingView already existing.
        initTitleBar();
        bindViews();
        initializeViews();
        onInitView();
        onLoadWebView(mWebView, mLoadingView);
    }

    public abstract void onInitView();

    public abstract void onLoadWebView(WebView webView, LoadingView loadingView);

    public abstract void onInitTitleBar(TitleBar titleBar);

    public abstract List<CommandHandlers> onGetCommandHandlers();

    @Override
    protected void onCheckData() {
        super.onCheckData();

        // When the activity rechecks data after a failed load, the fail state is cleared and the
        // current URL is reloaded.
        if (mLoadingView.isLoadFail()) {
            mLoadingView.setLoading(false);
            reload();
        }
    }

    protected void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    protected void reload() {
        String url = mWebView.getUrl();
        mWebView.loadUrl(url);
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        // The back arrow runs the same goBack logic as the hardware back key.
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                goBack();
            }
        });
        onInitTitleBar(mTitleBar);
    }

    private void bindViews() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mWebLayout = (FrameLayout) findViewById(R.id.webLayout);
        downloadView = findViewById(R.id.download_bar);
        // Tapping the banner opens a fixed portal page in PublicWebViewActivity, titled from a
        // string resource.
        downloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                PublicWebViewActivity.launch(
                        getActivity(),
                        "http://www.petportal.example/wap/",
                        PetStringUtil.getString(R.string.pet_text_1146));
            }
        });
        ImageView mCloseIcon = (ImageView) downloadView.findViewById(R.id.close_img);
        mCloseIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Hiding the banner and remembering the URL keeps it hidden for later loads of
                // that exact URL.
                downloadView.setVisibility(View.GONE);
                mClosedUrlList.add(mCurrentUrl);
            }
        });
        // The web view is built in code and added to webLayout rather than inflated; onDestroy
        // removes it again.
        mWebView = new CustomWebView(this);
        mWebLayout.addView(mWebView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initializeViews() {
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setWebViewClient(new MyWebViewClient());
        // Registered as local_obj, the name the injected showSource script calls.
        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        final WebSettings mSettings = mWebView.getSettings();
        mSettings.setSupportZoom(false); // 设置是否支持缩放
        mSettings.setBuiltInZoomControls(false); // 设置是否使用内置缩放机制
        mSettings.setAllowFileAccess(true); // 设置WebView可以访问文件系统
        mSettings.setLoadWithOverviewMode(false); // 设置WebView是否以概览模式加载页面
        mSettings.setSaveFormData(false); // 设置是否保存表单数据
        mSettings.setUseWideViewPort(false); // 设置是否使用宽视口
        mSettings.setSupportMultipleWindows(false); // 设置WebView是否支持多窗口
        mSettings.setLoadsImagesAutomatically(true); // 设置加载进来的页面自动加载图片
        mSettings.setBlockNetworkImage(false); // 设置是否禁止从网络加载图片资源
        mSettings.setJavaScriptEnabled(true);
        mSettings.setAppCacheEnabled(true);
        mSettings.setDatabaseEnabled(true);
        mSettings.setDomStorageEnabled(true);
        mSettings.setGeolocationEnabled(true);
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Each setting is applied only on API levels where its method exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mSettings.setDisplayZoomControls(false); // 隐藏原生的缩放控件
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mSettings.setAllowContentAccess(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mSettings.setTextZoom(100); // 设置文本的缩放倍数，默认为100
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            mSettings.setBlockNetworkLoads(false); // 设置是否禁止从网络加载资源
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mSettings.setAllowFileAccessFromFileURLs(false);
        }
        mWebView.setScrollbarFadingEnabled(false); // 控制绘制滚动条
        mWebView.setSoundEffectsEnabled(true); // 设置当与内容交互时，WebView是否应该播放音频效果
        mWebView.setHorizontalFadingEdgeEnabled(false); // 设置水平滚动条是否有渐变的边缘
        mWebView.setVerticalFadingEdgeEnabled(false); // 设置垂直滚动条是否有渐变的边缘
        // Gives the web view focus on touch down or up when it lacks it; returning false lets the
        // WebView still handle the event.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
    }

    final class InJavaScriptLocalObj {
        /**
         * Called from page JavaScript; logs the HTML and sets mHaveJs to true only when the markup
         * contains the petclient.js script path.
         */
        @JavascriptInterface
        public void showSource(String html) {
            LogUtils.i("webview_html", html);
            mHaveJs = html.contains("/js/petclient.js");
        }
    }

    private class MyWebViewClient extends CustomWebView.CustomWebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The right button is chosen from query parameters as soon as loading starts, before
            // the page renders.
            if (isInterceptUrlShowRightButton()) {
                showRightTitleView(url);
            }
            mCurrentUrl = url;
            showDownloadBar(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (isInterceptUrlTitle()) {
                mTitleBar.setTitleView(view.getTitle());
            }
            // Injected again on every finish so mHaveJs reflects the page that just loaded.
            mWebView.loadUrl("javascript:window.local_obj.showSource('<head>'+" +
                    "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            // With history available a second left button labelled close appears and finishes the
            // activity, skipping the remaining history.
            if (mWebView.canGoBack()) {
                mTitleBar.setLeftView2("关闭");
                mTitleBar.setLeftViewOnClickListener2(new OnClickListener() {
                    @Override
                    public void onClickNotFast(View v) {
                        finish();
                    }
                });
            } else {
                mTitleBar.setLeftView2IsGone();
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // Any load error shows the fail view, and retry reloads whatever URL the web view
            // reports at that moment.
            setLoadFailVisible(mWebView.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Offline navigation to the mobile site is cancelled with a blank title and a fail
            // view whose retry loads that site's fixed address.
            if (!StringUtils.isEmpty(url) && url.contains("http://www.petmobile.example/wap/")
                    && !NetworkUtils.isNetworkAvailable(getContext())) {
                mTitleBar.setTitleView("");
                setLoadFailVisible("http://www.petmobile.example/wap/");
                return true;
            }
            // Other URLs are offered to executeCommand first; unhandled ones fall back to
            // CustomWebViewClient's default.
            if (executeCommand(url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private void setLoadFailVisible(final String url) {
        mLoadingView.setLoadFailVisible("您的网络不给力");
        mLoadingView.setOnLoadingViewListener(new LoadingView.OnLoadingViewClickFailListener() {
            @Override
            public void onClickFailView() {
                // Retry acts only when the network is available; otherwise the tap does nothing
                // and the fail view stays.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    mLoadingView.setLoading(false);
                    mWebView.loadUrl(url);
                }
            }
        });
    }

    protected void showRightTitleView(String url) {
        // For example petTitle=Share and petCallback=doShare give a right button labelled Share
        // that runs javascript:doShare().
        final String mPetTitle = getQueryParameter(url, "petTitle"); // 标题
        final String mPetCallback = getQueryParameter(url, "petCallback"); // 回调方法
        // The pattern requires a leading letter, underscore or dollar followed by word characters,
        // dollars or dots, so a.b passes but a() or a;b hides the button.
        if (!TextUtils.isEmpty(mPetTitle) && !TextUtils.isEmpty(mPetCallback)
                && mPetCallback.matches("[A-Za-z_$][\\w$.]*")) { // 回调只能是函数名
            setRightView(mPetTitle, mPetCallback);
        } else {
            mTitleBar.setRightViewIsGone();
        }
    }

    private void setRightView(String rightStr, final String mPetCallback) {
        mTitleBar.setRightViewIsVisible();
        mTitleBar.setRightView(rightStr);
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The callback is invoked with no arguments.
                mWebView.loadUrl("javascript:" + mPetCallback + "()");
            }
        });
    }

    private void showDownloadBar(String url) {
        // Precedence is a subclass force-show, then the closed list, then the downLoadApp
        // parameter; only the exact value 1 shows the banner, so true or 2 hide it.
        if (isShowDownloadBar()) {
            downloadView.setVisibility(View.VISIBLE);
        } else if (mClosedUrlList != null
                && !mClosedUrlList.isEmpty()
                && mClosedUrlList.contains(url)) {
            downloadView.setVisibility(View.GONE);
        } else {
            String isShowDownloadBar = getQueryParameter(url, "downLoadApp");
            if (!TextUtils.isEmpty(isShowDownloadBar)
                    && isShowDownloadBar.equals("1")) {
                downloadView.setVisibility(View.VISIBLE);
            } else {
                downloadView.setVisibility(View.GONE);
            }
        }
    }

    public abstract boolean isShowDownloadBar();

    public abstract boolean isInterceptUrlShowRightButton();

    /**
     * Returns an empty string when parsing yields null or the lookup throws, and
     * Uri.getQueryParameter returns null for a missing key, so callers test with TextUtils.isEmpty
     * to cover both.
     */
    public String getQueryParameter(String URL, String parameter) {
        String value = "";
        Uri uri = UriUtils.parseUri(URL);
        if (uri != null) {
            try {
                value = uri.getQueryParameter(parameter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * commandStr must be non-null because endsWith is called first; checks run in order, so a tel:
     * link ending in .apk takes the apk branch. Returns true only when an intent resolved and was
     * started or a handler accepted the command.
     */
    public boolean executeCommand(String commandStr) {
        Intent mIntent = null;
        if (commandStr.endsWith(".apk")) {
            mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(commandStr));
            if (IntentUtils.isIntentAvailable(getContext(), mIntent)) {
                startActivity(mIntent);
                return true;
            }
        } else if (commandStr.endsWith(".mp4")) {
            mIntent = new Intent(Intent.ACTION_VIEW);
            mIntent.setDataAndType(Uri.parse(commandStr), "video/*");
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (IntentUtils.isIntentAvailable(getContext(), mIntent)) {
                startActivity(mIntent);
                return true;
            }
        } else if (commandStr.startsWith("tel:") || commandStr.startsWith("sms:") || commandStr.startsWith("smsto:") || commandStr.startsWith("mms:") || commandStr.startsWith("mmsto:")) {
            // Phone and messaging schemes are passed to the system unchanged.
            mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(commandStr));
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (IntentUtils.isIntentAvailable(getContext(), mIntent)) {
                startActivity(mIntent);
                return true;
            }

        } else if (commandStr.startsWith("youchong:")) {
            // youchong links go to the subclass handlers in list order; the first one returning
            // true wins.
            List<CommandHandlers> commandHandlers = onGetCommandHandlers();
            if (commandHandlers == null || commandHandlers.isEmpty()) {
                return false;
            }
            for (CommandHandlers handlers : commandHandlers) {
                if (handlers.executeCommand(commandStr)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        // Handlers get the first chance to consume back; the first returning true stops everything
        // else.
        List<CommandHandlers> commandHandlers = onGetCommandHandlers();
        if (commandHandlers != null && !commandHandlers.isEmpty()) {
            for (CommandHandlers handlers : commandHandlers) {
                if (handlers.onBackPressed()) {
                    return;
                }
            }
        }
        // If the loading view is showing its own view, back leaves the activity instead of
        // navigating the page.
        if (mLoadingView.isShowInnerView()) {
            super.onBackPressed();
        } else if (mHaveJs) {
            // The flag is cleared before calling jumpUrl, so a second press uses history unless
            // the next showSource sets it again.
            mHaveJs = false;
            mWebView.loadUrl("javascript:jumpUrl()");
        } else if (mWebView.canGoBack()) {
            mHaveJs = false;
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The web view is detached from its parent before being destroyed.
        if (mWebLayout != null) {
            mWebLayout.removeAllViews();
        }
        if (mWebView != null) {
            mWebView.onDestroy();
        }
        if (mClosedUrlList != null) {
            mClosedUrlList.clear();
            mClosedUrlList = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded so CustomWebView can handle results of activities it started.
        mWebView.onActivityResult(requestCode, resultCode, data);
    }
}
