/*
 * Shows a web page in one of three modes (plain page, breed wiki or disease wiki), chosen by an
 * int extra that the static launch helpers set. onCreate reads the mode, url and default title
 * from the intent. It finishes the activity when the mode is missing or the url is empty;
 * otherwise it registers ThirdShareModule. The base class hooks for the title bar, url title
 * interception, command handlers, right button and download bar each answer according to the mode.
 * When the web view is handed over, two command handler objects are added and the url is loaded,
 * with "app/book" urls redirected to a file under the cache's assets directory. Wiki modes add a
 * share button whose dialog positions 0 to 4 map to Weibo, QQ, QZone, WeChat and WeChat Moments.
 */
package callara.client.android.petstar.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.petstar.CommandHandlers;
import callara.client.android.petstar.R;
import callara.client.android.petstar.WebViewDraviDorCommandHandlers;
import callara.client.android.petstar.DraviDorCommandHandlers;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.publicview.OnClickListener;
import callara.client.android.sharelib.ActionShareView;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.uilibrary.loadingview.LoadingView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PublicWebViewActivity extends WebViewActivity {
    /**
     * Intent key for the mode; the launch helpers write 1, 2 or 3, and a missing extra reads back
     * as 0, which makes onCreate finish.
     */
    private static final String OPEN_TYPE = "open_type";
    private static final int OPEN_TYPE_NORMAL = 1;
    /**
     * Breed wiki is 2 and disease wiki is 3; the checks below compare against these exact values,
     * so new modes need new branches everywhere.
     */
    private static final int OPEN_TYPE_BREEDWIKI = OPEN_TYPE_NORMAL + 1;
    private static final int OPEN_TYPE_DISEASEWIKI = OPEN_TYPE_NORMAL + 2;

    private static final String URL = "url";
    private static final String TITLE = "default_title";

    /**
     * Unlike the two wiki helpers, this one takes the url before the title, so swapping arguments
     * here silently puts the title into the url extra; a null activity starts nothing.
     */
    public static void launch(Activity activity, String url, String defaultTitle) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PublicWebViewActivity.class)
                    .putExtra(OPEN_TYPE, OPEN_TYPE_NORMAL)
                    .putExtra(TITLE, defaultTitle)
                    .putExtra(URL, url));
        }
    }

    /**
     * Title comes before url here; the activity will finish at once if url is null or empty.
     */
    public static void launchBreedWiki(Activity activity, String defaultTitle, String url) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PublicWebViewActivity.class)
                    .putExtra(OPEN_TYPE, OPEN_TYPE_BREEDWIKI)
                    .putExtra(TITLE, defaultTitle)
                    .putExtra(URL, url));
        }
    }

    public static void launchDiseaseWiki(Activity activity, String defaultTitle, String url) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PublicWebViewActivity.class)
                    .putExtra(OPEN_TYPE, OPEN_TYPE_DISEASEWIKI)
                    .putExtra(TITLE, defaultTitle)
                    .putExtra(URL, url));
        }
    }

    /**
     * Stays 0 when the intent carries no mode, which never matches any branch below.
     */
    private int mOpenType;

    private String mIntroduceUrl;

    private String mDefaultTitleString;

    /**
     * Filled in onLoadWebView, with the draviDor handler before the web view one;
     * onGetCommandHandlers returns this same list object, not a copy.
     */
    private final List<CommandHandlers> mCommandHandlersList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mOpenType = intent.getIntExtra(OPEN_TYPE, 0);
        // Zero or negative modes close the activity; in that branch mIntroduceUrl and
        // mDefaultTitleString are left null.
        if (mOpenType <= 0) {
            finish();
        } else {
            mIntroduceUrl = intent.getStringExtra(URL);
            mDefaultTitleString = intent.getStringExtra(TITLE);

            if (TextUtils.isEmpty(mIntroduceUrl)) {
                finish();
            } else {
                // The share module is registered only on this path, and share() later reaches it
                // through getThirdShareModule().
                registerModule(ThirdShareModule.class);
            }
        }
    }

    @Override
    public int onGetContentViewLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    public void onInitTitleBar(TitleBar titleBar) {
        // The title shown is whatever the launcher passed, possibly null if the TITLE extra was
        // absent.
        titleBar.setTitleView(mDefaultTitleString);
        if (mOpenType == OPEN_TYPE_BREEDWIKI || mOpenType == OPEN_TYPE_DISEASEWIKI) {
            // A text button is added to the right of the title bar only in the two wiki modes, and
            // its click runs share().
            titleBar.setRightView("分享");
            titleBar.setRightViewOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    share();
                }
            });
        }
    }

    @Override
    public boolean isInterceptUrlTitle() {
        // Wiki modes always return false here, while the normal mode keeps the base class's
        // answer.
        if (mOpenType == OPEN_TYPE_BREEDWIKI || mOpenType == OPEN_TYPE_DISEASEWIKI) {
            return false;
        } else {
            return super.isInterceptUrlTitle();
        }
    }

    @Override
    public void onInitView() {
    }

    @Override
    public void onLoadWebView(WebView webView, LoadingView loadingView) {
        // Both handlers are created here because the second one needs the web view, which only
        // exists at this point.
        mCommandHandlersList.add(new DraviDorCommandHandlers(this));
        mCommandHandlersList.add(new WebViewDraviDorCommandHandlers(this, webView, mDefaultTitleString));
        if (mIntroduceUrl != null && !mIntroduceUrl.isEmpty()) {
            // Urls containing "app/book" are served from the local cache copy; every other url is
            // loaded as given.
            if (mIntroduceUrl.contains("app/book")) {
                // When the cache directory is missing, getPath returns "" and that empty string is
                // what gets loaded.
                loadUrl(getPath());
            } else {
                loadUrl(mIntroduceUrl);
            }
        }
    }

    // Maps the url onto the locally cached assets directory, or "" if that cache is missing.
    private String getPath() {
        String s = "";
        File cacheFile = new File(BaseApplication.app.getCacheDir(), "assets");
        if (cacheFile.exists()) {
            String path = cacheFile.getAbsolutePath();
            String url = mIntroduceUrl.substring(mIntroduceUrl.indexOf("app/book"), mIntroduceUrl.length());
            s = "file://" + path + "/" + url;
        }
        return s;
    }

    @Override
    public List<CommandHandlers> onGetCommandHandlers() {
        return mCommandHandlersList;
    }

    @Override
    public boolean isInterceptUrlShowRightButton() {
        // The right button taken from the page is allowed only in normal mode; wiki modes use
        // their own share button instead.
        return mOpenType == OPEN_TYPE_NORMAL;
    }

    @Override
    public boolean isShowDownloadBar() {
        // The download bar appears only for the wiki pages.
        return mOpenType == OPEN_TYPE_BREEDWIKI || mOpenType == OPEN_TYPE_DISEASEWIKI;
    }

    private void share() {
        // The default title gets a mode suffix, so a breed title "Corgi" becomes "Corgi的宠物百科"; any
        // other mode gives "", though the share button exists only in wiki modes.
        final String title = mOpenType == OPEN_TYPE_BREEDWIKI ? mDefaultTitleString + "的宠物百科" :
                mOpenType == OPEN_TYPE_DISEASEWIKI ? mDefaultTitleString + "的宠物疾病百科" : "";

        // The dialog is shown first and the listener is attached to the returned view, which then
        // receives the index of the tapped item.
        ActionShareView
                .createBuilder(getActivity(), getSupportFragmentManager())
                .setCancelableOnTouchOutside(true)
                .show()
                .setActionShareListener(new ActionShareView.ActionShareListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Position 0 is Weibo, which takes a single text body: a prefix, the wiki
                        // kind, the title, the Weibo-tagged share url and a fixed suffix.
                        if (position == 0) {
                            // Any mode other than breed falls through to the disease label.
                            String content = "分享有宠-" + (mOpenType == OPEN_TYPE_BREEDWIKI ?
                                    "品种百科 : " : "疾病百科 : ") + title + " " + WebUrlConfig.getShareFromUrl(mIntroduceUrl, WebUrlConfig.SHARE_FROM_WEIBO) + " @有宠官方微博" + "#有宠有爱";
                            getThirdShareModule().shareToWeibo(content, ThirdShareModule.LOGO_WEIBO_IMAGE_PATH, new ShareUtils.PlatformShareListener() {
                                @Override
                                public void onComplete(String platform) {
                                    // All five platform listeners show the same success and
                                    // failure toasts.
                                    ToastUtils.show(getContext(), "分享成功");
                                }

                                @Override
                                public void onError(String platform, Throwable t) {
                                    ToastUtils.show(getContext(), "分享失败");
                                }

                                // Cancelling shows nothing, in this branch and in the others
                                // alike.
                                @Override
                                public void onCancel(String platform) {
                                }
                            });
                        } else if (position == 1) {
                            // Position 1 is QQ, which gets the title and a source line naming the
                            // wiki kind.
                            String content = "内容来自有宠-";
                            if (mOpenType == OPEN_TYPE_BREEDWIKI) {
                                content = content + "品种百科";
                            } else {
                                content = content + "疾病百科";
                            }
                            // Each platform gets the same page url through
                            // WebUrlConfig.getShareFromUrl, with a different platform constant per
                            // branch.
                            getThirdShareModule().shareToQQ(
                                    title,
                                    content,
                                    ThirdShareModule.LOGO_IMAGE_PATH,
                                    WebUrlConfig.getShareFromUrl(mIntroduceUrl, WebUrlConfig.SHARE_FROM_QQ),
                                    true,
                                    new ShareUtils.PlatformShareListener() {
                                        @Override
                                        public void onComplete(String platform) {
                                            ToastUtils.show(getContext(), "分享成功");
                                        }

                                        @Override
                                        public void onError(String platform, Throwable t) {
                                            ToastUtils.show(getContext(), "分享失败");
                                        }

                                        @Override
                                        public void onCancel(String platform) {

                                        }
                                    }

                            );
                        } else if (position == 2) {
                            // Position 2 is QZone; here a single space goes in the first text slot
                            // and the title in the second, the reverse of the QQ call.
                            getThirdShareModule().shareToQZone(
                                    " ",
                                    title,
                                    ThirdShareModule.LOGO_IMAGE_PATH,
                                    WebUrlConfig.getShareFromUrl(mIntroduceUrl, WebUrlConfig.SHARE_FROM_QZONE),
                                    true,
                                    new ShareUtils.PlatformShareListener() {
                                        @Override
                                        public void onComplete(String platform) {
                                            ToastUtils.show(getContext(), "分享成功");
                                        }

                                        @Override
                                        public void onError(String platform, Throwable t) {
                                            ToastUtils.show(getContext(), "分享失败");
                                        }

                                        @Override
                                        public void onCancel(String platform) {

                                        }
                                    }

                            );
                        } else if (position == 3) {
                            // Position 3 is WeChat, with the same source line as QQ built as one
                            // conditional expression.
                            String content = mOpenType == OPEN_TYPE_BREEDWIKI ?
                                    "内容来自有宠-品种百科" : "内容来自有宠-疾病百科";
                            // The WeChat and Moments calls both pass the literal 4 where the QQ
                            // and QZone calls pass true.
                            getThirdShareModule().shareToWechat(
                                    title,
                                    content,
                                    ThirdShareModule.LOGO_IMAGE_PATH,
                                    WebUrlConfig.getShareFromUrl(mIntroduceUrl, WebUrlConfig.SHARE_FROM_WECHAT),
                                    4,
                                    new ShareUtils.PlatformShareListener() {
                                        @Override
                                        public void onComplete(String platform) {
                                            ToastUtils.show(getContext(), "分享成功");
                                        }

                                        @Override
                                        public void onError(String platform, Throwable t) {
                                            ToastUtils.show(getContext(), "分享失败");
                                        }

                                        @Override
                                        public void onCancel(String platform) {

                                        }
                                    }


                            );
                        } else if (position == 4) {
                            // Position 4 is WeChat Moments, with the title first and a single
                            // space as the second text; positions past 4 do nothing.
                            getThirdShareModule().shareToWechatMoments(
                                    title,
                                    " ",
                                    ThirdShareModule.LOGO_IMAGE_PATH,
                                    WebUrlConfig.getShareFromUrl(mIntroduceUrl, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS),
                                    4,
                                    new ShareUtils.PlatformShareListener() {
                                        @Override
                                        public void onComplete(String platform) {
                                            ToastUtils.show(getContext(), "分享成功");
                                        }

                                        @Override
                                        public void onError(String platform, Throwable t) {
                                            ToastUtils.show(getContext(), "分享失败");
                                        }

                                        @Override
                                        public void onCancel(String platform) {

                                        }
                                    }
                            );
                        }
                    }
                });
    }
}
