/*
 * Shows a fullscreen splash screen that may display a cached launch ad, then opens MainActivity
 * and finishes itself. onPostCreate starts three things. First, a background job installs a
 * launcher shortcut once. Second, a background read of the cached ad shows it on the UI thread,
 * then new ad configuration is fetched, saved and prefetched for the next launch. Third, a delayed
 * move to MainActivity is scheduled. The isGotoNext and gotoPending flags keep that move from
 * happening twice and defer it while the screen is hidden; a skip button appears once the ad image
 * is set.
 */
package callara.client.android.petstar.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import callara.client.android.FrescoUtils;
import callara.client.android.library.bean.StartAdsBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.store.local.LocalSystemStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.MainActivity;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.OnClickListener;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.UriUtils;
import callara.client.android.utils.shortcut.ShortcutSuperUtils;
import callara.client.android.utils.shortcut.ShortcutUtils;

public class LauncherActivity extends PetstarActivity {
	private SimpleDraweeView mSimpleDraweeView;
	private TextView mJumpView;
	/**
	 * This is set when the timer fires while the activity is not visible, so that onResume
	 * performs the move instead.
	 */
	private boolean gotoPending;
	/**
	 * jumpNext sets this flag. It stops a second launch when the timer, the skip button and
	 * onResume could each trigger the move.
	 */
	private boolean isGotoNext;

	public static void launch(Activity activity) {
		if (null != activity) {
			activity.startActivity(new Intent(activity, LauncherActivity.class));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView adds content, or the
		// platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_launcher);

	}

	@Override
	protected void onPostCreate() {
		super.onPostCreate();

		// initView must run before checkConfigure, because the ad path posts loadServerAd, which
		// uses mSimpleDraweeView and mJumpView.
		initView();

		addShortcut();

		checkConfigure();

		gotoNext();

	}

	private void initView() {
		mSimpleDraweeView = (SimpleDraweeView) findViewById(R.id.img);
		mJumpView = (TextView) findViewById(R.id.jump);

	}

	private void checkConfigure() {
		runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {

				// The ad shown now comes from the local store, which holds what getConfigure saved
				// on an earlier launch. The fetch below only affects the next launch.
				final StartAdsBean mStartAdsBean = LocalSystemStore.getInstance().getLaunchAd(LauncherActivity.this.getContext());
				if (null != mStartAdsBean) {
					if (mStartAdsBean.ads != null && !mStartAdsBean.ads.isEmpty()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Only the first ad URL in the list is displayed.
								loadServerAd(mStartAdsBean.ads.get(0), mStartAdsBean.redirectUrl);
							}
						});
					}
				}

				// The fetch runs on the background thread after the cached ad is queued, whether
				// or not a cached ad existed.
				getConfigure();
			}
		});
	}

	private void loadServerAd(String uri, final String redirectUrl) {
		if (!TextUtils.isEmpty(uri)) {
			PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
			// DISK_CACHE as the lowest request level keeps Fresco from going to the network, so
			// only an image already prefetched by getConfigure can appear. If it is absent, the
			// load fails and the skip button stays hidden.
			ImageRequestBuilder requestBuild = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(uri)).setLowestPermittedRequestLevel(ImageRequest.RequestLevel.DISK_CACHE);
			controllerBuilder.setImageRequest(requestBuild.build());
			controllerBuilder.setControllerListener(new ControllerListener<ImageInfo>() {
				@Override
				public void onSubmit(String id, Object callerContext) {}

				@Override
				public void onFinalImageSet(String s, ImageInfo imageInfo, Animatable animatable) {
					// The skip button is wired up and shown only once the final image is set. When
					// an ad is missing or fails to load, the timed move is the only way forward.
					mJumpView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							jumpNext();
						}
					});
					mJumpView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onIntermediateImageSet(String s, ImageInfo imageInfo) {}

				@Override
				public void onIntermediateImageFailed(String s, Throwable throwable) {}

				@Override
				public void onFailure(String id, Throwable throwable) {}

				@Override
				public void onRelease(String s) {}
			});
			// Passing the old controller lets Fresco reuse the view's existing controller instead
			// of building a new one from scratch.
			controllerBuilder.setOldController(mSimpleDraweeView.getController());
			mSimpleDraweeView.setController(controllerBuilder.build());

            // Tapping the ad opens redirectUrl in a web view but does not set isGotoNext, so the
            // timer keeps running. If this screen is hidden when it fires, gotoPending defers the
            // move until the user comes back.
            mSimpleDraweeView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClickNotFast(View v) {
					if (!StringUtils.isEmpty(redirectUrl)) {
						PublicWebViewActivity.launch(getActivity(), redirectUrl, "");
					}
				}
			});
		}

	}

	private void getConfigure() {
		BusinessControllers.getInstance().getConfigure(new Listener<StartAdsBean>() {
			@Override
			public void onNext(Controller controller, StartAdsBean startAdsBean, Object... otherResults) {
				// Only a non-empty ad list is saved, so an empty or null response keeps the
				// previously cached ad.
				if(null != startAdsBean) {
					if(null != startAdsBean.ads && !startAdsBean.ads.isEmpty()) {
						LocalSystemStore.getInstance().saveLaunchAd(LauncherActivity.this.getContext(), startAdsBean);
						FrescoUtils.prefetchToDiskCache(startAdsBean.ads.get(0));
					}
				}

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// This performs the deferred move when the user returns, for example from the ad's web
		// page. The isGotoNext check prevents a repeat after jumpNext has already run.
		if (!isGotoNext && gotoPending) {
			jumpNext();
		}
	}

	private void gotoNext() {
		// The 3500 passed below is the delay before this check runs; isVisible then decides
		// between moving immediately and deferring to onResume.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isGotoNext) {
					if (isVisible()) {
						jumpNext();
					} else {
						gotoPending = true;
					}
				}
			}
		}, 3500);
	}

	private void jumpNext() {
		// The flag is set before launching, so the timer and onResume see it even if they run
		// before finish takes effect.
		isGotoNext = true;
		MainActivity.launch(getActivity());
		finish();
	}

	private void addShortcut() {
		runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				// The stored flag is written before the shortcut is added, so the add is attempted
				// only while the flag is unset, even if it then fails. Any exception thrown by the
				// shortcut utilities is swallowed.
				if (!LocalSystemStore.getInstance().isSetLauncherShortcut(LauncherActivity.this.getContext())) {
					LocalSystemStore.getInstance().setLauncherShortcut(LauncherActivity.this.getContext());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// The check for an existing shortcut with the same name and intent
								// means that a cleared flag does not lead to a duplicate shortcut.
								if (!ShortcutSuperUtils.isShortCutExist(LauncherActivity.this, PetStringUtil.getString(R.string.pet_text_645), getShortCutIntent())) {
									ShortcutUtils.addShortcut(LauncherActivity.this, getShortCutIntent(), PetStringUtil.getString(R.string.pet_text_645), false, BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
								}
							} catch (Exception e) {}
						}
					});
				}
			}
		});
	}

	private Intent getShortCutIntent() {
		// This builds a MAIN/LAUNCHER intent that opens this splash activity. The method is called
		// separately for the existence check and for the add, and both calls produce equal
		// intents.
		Intent shortcutIntent = new Intent("android.intent.action.MAIN");
		shortcutIntent.addCategory("android.intent.category.LAUNCHER");
		shortcutIntent.setClass(this, LauncherActivity.class);
		return shortcutIntent;
	}
}
