/*
 * Handles "sns" share commands issued from a WebView page. The router dispatches share and
 * shareNew to an inner handler, which opens a share sheet. When the user taps a platform position,
 * it optionally downloads an image and then calls the activity's third-party share module. The
 * open sheet is kept in mActionShareView so that a new share or the back key can dismiss it, and
 * only one is tracked at a time. The legacy share builds its text from the game name and the
 * WebView's current URL, while shareNew uses the title, content, icon and url sent with the
 * command.
 */
package callara.client.android.petstar;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.imasson.commandrouter.CommandHandler;
import com.imasson.commandrouter.CommandRouter;
import com.imasson.commandrouter.CommandRouterBuilder;
import com.imasson.commandrouter.annotation.CommandAlias;
import com.imasson.commandrouter.annotation.HandlerAlias;
import com.imasson.commandrouter.annotation.ParamAlias;
import com.imasson.commandrouter.driver.UriDriver;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.sharelib.ActionShareView;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ClientException;

import java.io.File;
import java.lang.ref.WeakReference;

public class WebViewDraviDorCommandHandlers implements CommandHandlers {
    private WeakReference<PetstarActivity> mActivityRef;
    private WeakReference<WebView> mWebViewRef;
    private CommandRouter mCommandRouter;
    /**
     * Game name given at construction; the legacy share puts it in the Weibo text and in the QQ
     * and WeChat titles.
     */
    private String mGameName;
    /**
     * Icon URL for the legacy share; when empty, the legacy flow skips the download and uses the
     * bundled logo path instead.
     */
    private String mGameIcon;
    /**
     * The share sheet currently tracked, or null; both showShareView overloads replace it and
     * onBackPressed clears it.
     */
    private ActionShareView mActionShareView;

    public WebViewDraviDorCommandHandlers(PetstarActivity activity, WebView webView, String gameName) {
        mGameName = gameName;
        mActivityRef = new WeakReference<>(activity);
        mWebViewRef = new WeakReference<>(webView);
        mCommandRouter = new CommandRouterBuilder()
                .setDriver(new UriDriver())
                .addCommandHandler(new SNSUriCommandHandler())
                .addGeneralValueConverters()
                .build();
    }

    @Override
    public boolean executeCommand(String redirectUrl) {
        // Unlike the plain handler set, no URL rewriting happens here; the router's result is
        // returned as is.
        return mCommandRouter.executeCommand(null, redirectUrl);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when a visible sheet was dismissed. A sheet that is still referenced
        // but no longer showing stays in the field, and the back key passes on.
        boolean handle = false;
        if (mActionShareView != null && mActionShareView.isShowing()) {
            mActionShareView.dismiss();
            handle = true;
            mActionShareView = null;
        }
        return handle;
    }

    @HandlerAlias("sns")
    public class SNSUriCommandHandler extends CommandHandler {

        @CommandAlias("share")
        public void share(Object checkerContainer, @ParamAlias("content") String content) {
            showShareView(content);
        }

        @CommandAlias("shareNew")
        public void shareNew(Object checkerContainer, @ParamAlias("title") String title, @ParamAlias("content") String content, @ParamAlias("icon") String icon, @ParamAlias("url") String url) {
            showShareView(title, content, icon, url);
        }

        private void showShareView(String content) {
            if (mActivityRef.get() != null) {
                // Dismissing before building keeps one sheet on screen and one reference in
                // mActionShareView.
                if (mActionShareView != null && mActionShareView.isShowing()) {
                    mActionShareView.dismiss();
                    mActionShareView = null;
                }
                // Touching outside cancels the sheet; show() returns the instance that is stored
                // for later dismissal.
                mActionShareView = ActionShareView.createBuilder(mActivityRef.get(), mActivityRef.get().getSupportFragmentManager())
                        .setCancelableOnTouchOutside(true)
                        .show();
                // The tapped position selects the platform in shareTo: 0 Weibo, 1 QQ, 2 QZone, 3
                // WeChat, 4 Moments, matching the share methods called there. Any other position
                // reaches shareTo but matches no branch, so nothing is shared.
                mActionShareView.setActionShareListener(new ActionShareView.ActionShareListener() {
                    @Override
                    public void onItemClick(int position) {
                        super.onItemClick(position);
                        // content is captured by this listener, so the text of the command that
                        // opened this sheet is what gets shared.
                        downloadPicAndShare(content, position);
                    }
                });
            }
        }

        private void showShareView(String title, String content, String icon, String url) {
            if (mActivityRef.get() != null) {
                if (mActionShareView != null && mActionShareView.isShowing()) {
                    mActionShareView.dismiss();
                    mActionShareView = null;
                }
                mActionShareView = ActionShareView.createBuilder(mActivityRef.get(), mActivityRef.get().getSupportFragmentManager())
                        .setCancelableOnTouchOutside(true)
                        .show();
                mActionShareView.setActionShareListener(new ActionShareView.ActionShareListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Unlike the legacy listener, this one does not call super.onItemClick
                        // before sharing.
                        downloadPicAndShare(title, content, icon, url, position);
                    }
                });
            }
        }

        // Positions 0 (Weibo), 3 (WeChat) and 4 (Moments) share a local image file
        private void downloadPicAndShare(final String content, final int position) {
            // QQ and QZone (1 and 2) are given mGameIcon itself in shareTo, so they need no
            // download and get a null picture path here.
            if (position == 0 || position == 4 || position == 3) {
                if(!TextUtils.isEmpty(mGameIcon)) {
                    // downloadPic reports through this listener. On error the bundled logo path is
                    // used, so the share still goes ahead. A callback arriving after the activity
                    // or WebView is gone is absorbed by the reference checks in shareTo.
                    BusinessControllers.getInstance().downloadPic(mGameIcon, new Listener<File>() {
                        @Override
                        public void onNext(Controller controller, File file, Object... valus) {
                            shareTo(content, file.getPath(), position);
                        }

                        @Override
                        public void onError(Controller controller, ClientException e) {
                            shareTo(content, ThirdShareModule.LOGO_IMAGE_PATH, position);
                        }
                    });
                }else{
                    shareTo(content, ThirdShareModule.LOGO_IMAGE_PATH, position);
                }
            }else {
                shareTo(content, null, position);
            }
        }

        private void downloadPicAndShare(final String title, final String content, final String icon, final String url,final int position) {
            // Only WeChat and Moments download here. Weibo (0) always uses the bundled Weibo image
            // in shareTo, and QQ and QZone receive the icon URL directly.
            if (position == 4 || position == 3) {
                if(!TextUtils.isEmpty(icon)) {
                    // For example, a non-empty icon whose download fails yields picturePath =
                    // LOGO_IMAGE_PATH, while the icon string itself is still passed along.
                    BusinessControllers.getInstance().downloadPic(icon, new Listener<File>() {
                        @Override
                        public void onNext(Controller controller, File file, Object... valus) {
                            shareTo(title, content, icon, file.getPath(), url, position);
                        }

                        @Override
                        public void onError(Controller controller, ClientException e) {
                            shareTo(title, content, icon, ThirdShareModule.LOGO_IMAGE_PATH, url, position);
                        }
                    });
                }else{
                    shareTo(title, content, icon, ThirdShareModule.LOGO_IMAGE_PATH, url, position);
                }
            }else {
                shareTo(title, content, icon, null, url, position);
            }
        }


        private void shareTo(String title, String content, String icon, String picturePath, String url, int position) {
            // Needs a non-empty url and a live activity; otherwise the tap does nothing and shows
            // no toast. Unlike the legacy overload, the WebView reference is not checked here.
            if (!TextUtils.isEmpty(url) && mActivityRef.get() != null) {
                if (position == 0) {
                    // The Weibo text is content, a space, the Weibo-tagged share URL, then the
                    // account mention and the hashtag with no space between them. For example,
                    // content "Hi" gives "Hi <url> @…#…". picturePath is not used on this branch.
                    StringBuilder sb = new StringBuilder();
                    sb.append(content).append(" ")
                            .append(WebUrlConfig.getShareFromUrl(url, WebUrlConfig.SHARE_FROM_WEIBO))
                            .append(" @示例应用官方微博")
                            .append("#示例应用");
                    mActivityRef.get().getThirdShareModule().shareToWeibo(sb.toString(),
                            ThirdShareModule.LOGO_WEIBO_IMAGE_PATH, new ShareUtils.PlatformShareListener() {
                                @Override
                                public void onComplete(String platform) {
                                    // Success and failure each show a short toast and a cancel
                                    // shows nothing; the same three callbacks repeat for every
                                    // platform below.
                                    ToastUtils.show(mActivityRef.get(), "分享成功");
                                }

                                @Override
                                public void onError(String platform, Throwable t) {
                                    ToastUtils.show(mActivityRef.get(), "分享失败");
                                }

                                @Override
                                public void onCancel(String platform) {

                                }
                            });
                } else if (position == 1) {
                    // The fifth argument is true exactly when icon is empty, that is, when the
                    // bundled logo path replaces it; otherwise the icon URL itself is passed.
                    mActivityRef.get().getThirdShareModule().shareToQQ(title,
                            content,
                            TextUtils.isEmpty(icon) ? ThirdShareModule.LOGO_IMAGE_PATH : icon,
                            WebUrlConfig.getShareFromUrl(url, WebUrlConfig.SHARE_FROM_QQ),
                            TextUtils.isEmpty(icon),
                            new ShareUtils.PlatformShareListener() {
                                @Override
                                public void onComplete(String platform) {
                                    ToastUtils.show(mActivityRef.get(), "分享成功");
                                }

                                @Override
                                public void onError(String platform, Throwable t) {
                                    ToastUtils.show(mActivityRef.get(), "分享失败");
                                }

                                @Override
                                public void onCancel(String platform) {
                                }
                            });
                } else if (position == 2) {
                    // QZone gets a single space as its title and the same icon fallback and flag
                    // as QQ.
                    mActivityRef.get().getThirdShareModule().shareToQZone(" ", content,
                            TextUtils.isEmpty(icon) ? ThirdShareModule.LOGO_IMAGE_PATH : icon,
                            WebUrlConfig.getShareFromUrl(url, WebUrlConfig.SHARE_FROM_QZONE),
                            TextUtils.isEmpty(icon),
                            new ShareUtils.PlatformShareListener() {
                                @Override
                                public void onComplete(String platform) {
                                    ToastUtils.show(mActivityRef.get(), "分享成功");
                                }

                                @Override
                                public void onError(String platform, Throwable t) {
                                    ToastUtils.show(mActivityRef.get(), "分享失败");
                                }

                                @Override
                                public void onCancel(String platform) {
                                }
                            });
                } else if (position == 3) {
                    // On this branch picturePath is always either the downloaded file's path or
                    // the logo path, since downloadPicAndShare sets one of them for position 3.
                    mActivityRef.get().getThirdShareModule().shareToWechat(title, content, picturePath,
                            WebUrlConfig.getShareFromUrl(url, WebUrlConfig.SHARE_FROM_WECHAT), 4,
                            new ShareUtils.PlatformShareListener() {
                                @Override
                                public void onComplete(String platform) {
                                    ToastUtils.show(mActivityRef.get(), "分享成功");
                                }

                                @Override
                                public void onError(String platform, Throwable t) {
                                    ToastUtils.show(mActivityRef.get(), "分享失败");
                                }

                                @Override
                                public void onCancel(String platform) {
                                }
                            });
                } else if (position == 4) {
                    // Moments takes content in the slot where WeChat takes the title, and a single
                    // space in the next text slot.
                    mActivityRef.get().getThirdShareModule().shareToWechatMoments(content, " ",
                            picturePath, WebUrlConfig.getShareFromUrl(url, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4,
                            new ShareUtils.PlatformShareListener() {
                                @Override
                                public void onComplete(String platform) {
                                    ToastUtils.show(mActivityRef.get(), "分享成功");
                                }

                                @Override
                                public void onError(String platform, Throwable t) {
                                    ToastUtils.show(mActivityRef.get(), "分享失败");
                                }

                                @Override
                                public void onCancel(String platform) {
                                }
                            });
                }
            }
        }

        private void shareTo(String content, String picturePath, int position) {
            // Needs both the WebView and the activity because every link is the WebView's URL read
            // at tap time, not when the sheet was opened.
            if (mWebViewRef.get() != null && mActivityRef.get() != null) {
                if (position == 0) {
                    // For example, game name G and content C give G“C” followed by the
                    // Weibo-tagged share URL and the mention; picturePath is the downloaded icon
                    // or the logo fallback.
                    mActivityRef.get().getThirdShareModule().shareToWeibo(mGameName + "“" + content + "” " + WebUrlConfig.getShareFromUrl(mWebViewRef.get().getUrl(), WebUrlConfig.SHARE_FROM_WEIBO) + " @示例应用官方微博",
                            picturePath, new ShareUtils.PlatformShareListener() {
                                @Override
                                public void onComplete(String platform) {
                                    ToastUtils.show(mActivityRef.get(), "分享成功");
                                }

                                @Override
                                public void onError(String platform, Throwable t) {
                                    ToastUtils.show(mActivityRef.get(), "分享失败");
                                }

                                @Override
                                public void onCancel(String platform) {

                                }
                            });
                } else if (position == 1) {
                    // The QQ title is a fixed prefix plus mGameName. The image is mGameIcon, or
                    // the logo path when it is empty, in which case the flag is true.
                    mActivityRef.get().getThirdShareModule().shareToQQ("我分享了示例应用的小游戏：" + mGameName, content,
                            TextUtils.isEmpty(mGameIcon) ? ThirdShareModule.LOGO_IMAGE_PATH : mGameIcon,
                            WebUrlConfig.getShareFromUrl(mWebViewRef.get().getUrl(), WebUrlConfig.SHARE_FROM_QQ),
                            TextUtils.isEmpty(mGameIcon),
                            new ShareUtils.PlatformShareListener() {
                                @Override
                                public void onComplete(String platform) {
                                    ToastUtils.show(mActivityRef.get(), "分享成功");
                                }

                                @Override
                                public void onError(String platform, Throwable t) {
                                    ToastUtils.show(mActivityRef.get(), "分享失败");
                                }

                                @Override
                                public void onCancel(String platform) {
                                }
                            });
                } else if (position == 2) {
                    // Same as QQ except that the title passed is an empty string.
                    mActivityRef.get().getThirdShareModule().shareToQZone("", content,
                            TextUtils.isEmpty(mGameIcon) ? ThirdShareModule.LOGO_IMAGE_PATH : mGameIcon,
                            WebUrlConfig.getShareFromUrl(mWebViewRef.get().getUrl(), WebUrlConfig.SHARE_FROM_QZONE),
                            TextUtils.isEmpty(mGameIcon),
                            new ShareUtils.PlatformShareListener() {
                                @Override
                                public void onComplete(String platform) {
                                    ToastUtils.show(mActivityRef.get(), "分享成功");
                                }

                                @Override
                                public void onError(String platform, Throwable t) {
                                    ToastUtils.show(mActivityRef.get(), "分享失败");
                                }

                                @Override
                                public void onCancel(String platform) {
                                }
                            });
                } else if (position == 3) {
                    // WeChat uses mGameName as title and the image path chosen in
                    // downloadPicAndShare.
                    mActivityRef.get().getThirdShareModule().shareToWechat(mGameName, content, picturePath,
                            WebUrlConfig.getShareFromUrl(mWebViewRef.get().getUrl(), WebUrlConfig.SHARE_FROM_WECHAT), 4,
                            new ShareUtils.PlatformShareListener() {
                                @Override
                                public void onComplete(String platform) {
                                    ToastUtils.show(mActivityRef.get(), "分享成功");
                                }

                                @Override
                                public void onError(String platform, Throwable t) {
                                    ToastUtils.show(mActivityRef.get(), "分享失败");
                                }

                                @Override
                                public void onCancel(String platform) {
                                }
                            });
                } else if (position == 4) {
                    // As in shareNew, content goes in the first text slot, but the second slot
                    // gets an empty string here rather than a space.
                    mActivityRef.get().getThirdShareModule().shareToWechatMoments(content, "",
                            picturePath, WebUrlConfig.getShareFromUrl(mWebViewRef.get().getUrl(), WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4,
                            new ShareUtils.PlatformShareListener() {
                                @Override
                                public void onComplete(String platform) {
                                    ToastUtils.show(mActivityRef.get(), "分享成功");
                                }

                                @Override
                                public void onError(String platform, Throwable t) {
                                    ToastUtils.show(mActivityRef.get(), "分享失败");
                                }

                                @Override
                                public void onCancel(String platform) {
                                }
                            });
                }
            }
        }
    }
}
