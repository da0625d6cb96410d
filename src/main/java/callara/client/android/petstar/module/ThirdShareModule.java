/*
 * Routes share, login and account-info calls from the host activity to the ShareUtils singleton,
 * passing the activity that the ModuleManager holds at the moment of each call. When the activity
 * is created, it writes two bundled logo drawables to files in the background and caches their
 * paths in static fields, so later share calls can attach a local image. The WeChat and WeChat
 * Moments share methods first check for a usable client and show a dialog instead of sharing when
 * the check fails. Apart from onActivityCreate, the activity lifecycle callbacks do nothing.
 */
package callara.client.android.petstar.module;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.R;
import callara.client.android.sharelib.IShareInterface;
import callara.client.android.sharelib.OnAuthListener;
import callara.client.android.sharelib.OnCheckTokenListener;
import callara.client.android.sharelib.OnGetPlatformAccountInfoListener;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.uilibrary.dialog.ui.MaterialDialog;

import java.io.File;

public class ThirdShareModule extends BaseModule implements IShareInterface {
	public static final String WEIBO_NAME = " @ExampleOfficial";

    public static final int SHARE_TYPE_QQ = 1;
    public static final int SHARE_TYPE_QZONE = 2;
    public static final int SHARE_TYPE_SINA = 3;
    public static final int SHARE_TYPE_WECHAT = 4;
    public static final int SHARE_TYPE_WECHAT_MOMECTS = 5;

	/**
	 * These are static so the paths outlive any single module instance. Each stays null until its
	 * savePicToFile callback runs, so a share started right after the first onActivityCreate may
	 * still see an empty path.
	 */
	public static String LOGO_IMAGE_PATH;
	public static String LOGO_WEIBO_IMAGE_PATH;

	/**
	 * This supplies the activity on every call instead of keeping an Activity reference in this
	 * class.
	 */
	private ModuleManager mModuleManager;

	public ThirdShareModule(ModuleManager moduleManager) {
		mModuleManager = moduleManager;
	}

	@Override
	public void onActivityCreateView(View contentView) {

	}

	@Override
	public void onActivityCreate() {
		// The file is written only when no path is cached yet. Later activity creations in the
		// same process reuse the path from the first run because the field is static.
		if (TextUtils.isEmpty(LOGO_IMAGE_PATH)) {
			BusinessControllers.getInstance().savePicToFile("100share_logo.jpg",  R.drawable.share_local_img, new Listener<File>() {
				@Override
				public void onNext(Controller controller, File result, Object... otherResults) {
					// This runs when the controller delivers the written file, so anything reading
					// LOGO_IMAGE_PATH must cope with it still being empty before then.
					LOGO_IMAGE_PATH = result.getPath();
				}
			});
		}

		// The Weibo logo is written and cached separately, so one path can be set while the other
		// is still pending.
		if (TextUtils.isEmpty(LOGO_WEIBO_IMAGE_PATH)) {
			BusinessControllers.getInstance().savePicToFile("100share_weibo_logo.jpg", R.drawable.weibo_share_local_img, new Listener<File>() {
				@Override
				public void onNext(Controller controller, File result, Object... otherResults) {
					LOGO_WEIBO_IMAGE_PATH = result.getPath();
				}
			});
		}
	}

	@Override
	public void onActivityRestoreInstanceState(Bundle savedInstanceState) {

	}

	@Override
	public void onActivityResume() {

	}

	@Override
	public void onActivityPause() {

	}

	@Override
	public void onActivityFinish() {

	}

	@Override
	public void onActivitySaveInstanceState(Bundle outState) {

	}

	@Override
	public void onActivityRelease() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public String getModuleName() {
		return "ThirdShareModule";
	}

	@Override
	public boolean checkWeiboClientValid() {
		// Each client and token check fetches the activity at call time, so the result reflects
		// whichever activity the ModuleManager currently holds.
		return ShareUtils.getInstance().checkWeiboClientValid(mModuleManager.getActivity());
	}

	@Override
	public boolean checkQQClientValid() {
		return ShareUtils.getInstance().checkQQClientValid(mModuleManager.getActivity());
	}

	@Override
	public boolean checkWechatClientValid() {
		return ShareUtils.getInstance().checkWechatClientValid(mModuleManager.getActivity());
	}

	@Override
	public boolean checkQzoneClientValid() {
		return ShareUtils.getInstance().checkQzoneClientValid(mModuleManager.getActivity());
	}

	@Override
	public boolean checkWeiboToken() {
		return ShareUtils.getInstance().checkWeiboToken(mModuleManager.getActivity());
	}

	@Override
	public boolean checkQZoneToken() {
		return ShareUtils.getInstance().checkQZoneToken(mModuleManager.getActivity());
	}

	@Override
	public boolean checkQQToken() {
		return ShareUtils.getInstance().checkQQToken(mModuleManager.getActivity());
	}

	@Override
	public boolean checkWechatToken() {
		return ShareUtils.getInstance().checkWechatToken(mModuleManager.getActivity());
	}

	/**
	 * The Weibo token, login and account-info methods forward to ShareUtils methods named for
	 * Sina. Their result reaches the caller only through the listener, not through a return value.
	 */
	@Override
	public void checkWeiboTokenExpired(OnCheckTokenListener listener) {
		ShareUtils.getInstance().checkSinaTokenExpired(mModuleManager.getActivity(), listener);
	}

	@Override
	public void checkQQTokenExpired(OnCheckTokenListener listener) {
		ShareUtils.getInstance().checkQQTokenExpired(mModuleManager.getActivity(), listener);
	}

	@Override
	public void checkWechatTokenExpired(OnCheckTokenListener listener) {
		ShareUtils.getInstance().checkWechatTokenExpired(mModuleManager.getActivity(), listener);
	}

	@Override
	public void weiboAuth(OnAuthListener listener) {
		ShareUtils.getInstance().sinaAuth(mModuleManager.getActivity(), listener);
	}

	@Override
	public void qqAuth(OnAuthListener listener) {
		ShareUtils.getInstance().qqAuth(mModuleManager.getActivity(), listener);
	}

	@Override
	public void qZoneAuth(OnAuthListener listener) {
		ShareUtils.getInstance().qZoneAuth(mModuleManager.getActivity(),listener);
	}

	@Override
	public void wechatAuth(OnAuthListener listener) {
		ShareUtils.getInstance().wechatAuth(mModuleManager.getActivity(), listener);
	}

	@Override
	public void getWeiboPlatformInfo(OnGetPlatformAccountInfoListener listener) {
		ShareUtils.getInstance().getSinaPlatformInfo(mModuleManager.getActivity(), listener);
	}

	@Override
	public void getQQPlatformInfo(OnGetPlatformAccountInfoListener listener) {
		ShareUtils.getInstance().getQQPlatformInfo(mModuleManager.getActivity(), listener);
	}

	@Override
	public void getWeChatPlatformInfo(OnGetPlatformAccountInfoListener listener) {
		ShareUtils.getInstance().getWeChatPlatformInfo(mModuleManager.getActivity(), listener);
	}

	@Override
	public void shareToWeibo(String content, String imagePath, ShareUtils.PlatformShareListener listener) {
		ShareUtils.getInstance().shareToWeibo(mModuleManager.getActivity(), content, imagePath, listener);
	}

	@Override
	public void shareToQQ(String title, String content, String image, String url, boolean isImageLocal,
			ShareUtils.PlatformShareListener listener) {
		ShareUtils.getInstance().shareToQQ(mModuleManager.getActivity(), title, content, image, url, isImageLocal, listener);
	}

	@Override
	public void shareToQZone(String title, String content, String image, String url, boolean isImageLocal,
			ShareUtils.PlatformShareListener listener) {
		ShareUtils.getInstance().shareToQZone(mModuleManager.getActivity(), title, content, image, url, isImageLocal, listener);
	}

	@Override
	public void shareToWechat(String title, String content, String imagePath, String url,
			int shareType, ShareUtils.PlatformShareListener listener) {
		// When the client check fails, a notice dialog saying WeChat is missing or too old is
		// shown and the method returns. The listener is never called on that path, so callers get
		// no share callback.
		if (!checkWechatClientValid()) {
			new MaterialDialog.Builder(mModuleManager.getActivity())
					.title("提示")
					.content("目前您的微信版本过低或未安装微信")
					.positiveText("确定").show();
			return;
		}

		// shareType is passed through unchanged; this class never interprets it.
		ShareUtils.getInstance().shareToWechat(mModuleManager.getActivity(), title, content, imagePath, url, shareType, listener);
	}

	@Override
	public void shareToWechatMoments(String title, String content, String imagePath,
			String url, int shareType, ShareUtils.PlatformShareListener listener) {
		// This is the same guard as in shareToWechat, so sharing to Moments also stops at the
		// dialog when the client check fails.
		if (!checkWechatClientValid()) {
			new MaterialDialog.Builder(mModuleManager.getActivity())
					.title("提示")
					.content("目前您的微信版本过低或未安装微信")
					.positiveText("确定").show();
			return;
		}

		ShareUtils.getInstance().shareToWechatMoments(mModuleManager.getActivity(), title, content, imagePath, url, shareType, listener);
	}

	@Override
	public void shareToShortMessage(String mobile, String content) {
		// This call takes no listener, so the short-message share reports no result back to the
		// caller.
		ShareUtils.getInstance().shareToShortMessage(mModuleManager.getActivity(), mobile, content);
	}

	@Override
	public void clearQQAuth() {
		ShareUtils.getInstance().clearQQAuth(mModuleManager.getActivity());
	}

	@Override
	public void clearWeiboAuth() {
		// This forwards to clearWeiBoAuth, whose capitalisation differs from this method's name.
		ShareUtils.getInstance().clearWeiBoAuth(mModuleManager.getActivity());
	}

	@Override
	public void clearWechatAuth() {
		ShareUtils.getInstance().clearWechatAuth(mModuleManager.getActivity());
	}
}
