/*
 * Shows the outcome of an age conversion, read from the intent extras set by its two launch
 * overloads, and lets the user share it. onCreate reads the extras and finishes at once if the
 * result or the pet type is missing. Otherwise it picks the dog or cat layout, wires the share
 * button and the download bar, then calls refreshData. refreshData fills in the month label, turns
 * the result's humanAge months into a years label, and builds the share text from it. share opens
 * a share sheet and routes the tapped position to one of five ThirdShareModule calls, each
 * reporting failure or success with a toast.
 */
package callara.client.android.petstar.ui.find.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.AgeConvertBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.publicview.OnClickListener;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.sharelib.ActionShareView;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.ToastUtils;

public class AgeConvertResultActivity extends PetstarActivity {
    private TitleBar mTitleBar;
    /**
     * Result bean read from the "result" extra; onCreate finishes the screen when it is absent.
     */
    private AgeConvertBean mAgeConvertBean;
    private int mPetType;
    /**
     * Display texts passed by the caller. mWeight is set only by the dog overload of launch and
     * read only for dogs, so for cats it stays null.
     */
    private String mWeight;
    private String mPetBrithMonth;
    /**
     * Text shared to every target, built in refreshData from the age label. share reads it, so it
     * depends on refreshData having run.
     */
    private String mShareContent;

    private TextView mBodySizeTextView;
    private TextView mMonthsTextView;
    private TextView mAgeTextView;

    /**
     * Cat overload, which carries no weight extra. Both overloads return without starting anything
     * when the activity is null.
     */
    public static void launch(Activity activity, int petType, String petBrithMonth, AgeConvertBean ageConvertBean) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AgeConvertResultActivity.class)
                    .putExtra("petType",petType)
                    .putExtra("petBrithMonth",petBrithMonth)
                    .putExtra("result", ageConvertBean));
        }
    }

    public static void launch(Activity activity, int petType, String petBrithMonth, String weight, AgeConvertBean ageConvertBean) {
        if (activity != null) {
            activity.startActivity(
                    new Intent(activity, AgeConvertResultActivity.class)
                            .putExtra("petType",petType)
                            .putExtra("petBrithMonth",petBrithMonth)
                            .putExtra("weight",weight)
                    .putExtra("result", ageConvertBean));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before any layout is set, so a missing result or a missing pet type
        // (read as -1) finishes the screen without inflating it.
        mAgeConvertBean = (AgeConvertBean) getIntent().getSerializableExtra("result");
        mWeight = getIntent().getStringExtra("weight");
        mPetType = getIntent().getIntExtra("petType",-1);
        mPetBrithMonth = getIntent().getStringExtra("petBrithMonth");
        if (mAgeConvertBean == null || mPetType < 0) {
            finish();
            return;
        }

        // Registered before the share button is wired, since share goes through
        // getThirdShareModule.
        registerModule(ThirdShareModule.class);
        // Dog and cat use separate layouts, and the views found below by id are looked up in
        // whichever layout was set.
        if (mPetType == AgeConvertActivity.PET_TYPE_DOG) {
            setContentView(R.layout.activity_age_convert_result_dog);
        } else if (mPetType == AgeConvertActivity.PET_TYPE_CAT){
            setContentView(R.layout.activity_age_convert_result_cat);
        }
        initTitleBar();
        mBodySizeTextView = (TextView) findViewById(R.id.body_size);
        mMonthsTextView = (TextView) findViewById(R.id.months);
        mAgeTextView = (TextView) findViewById(R.id.age);

        getUIModule().setViewInertOnClickListener(R.id.share, new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                share();
            }
        });
        // Tapping the download bar opens a web page titled from a string resource; its close icon
        // only hides the bar on this screen instance.
        final View downloadView = findViewById(R.id.download_bar);
        downloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                PublicWebViewActivity.launch(getActivity(),"http://www.petapp.example/wap/", PetStringUtil.getString(R.string.pet_text_1146));
            }
        });
        ImageView mCloseIcon = (ImageView) downloadView.findViewById(R.id.close_img);
        mCloseIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
               downloadView.setVisibility(View.GONE);
            }
        });

        // Runs last, after all views are found, because it writes into them and builds the share
        // text.
        refreshData();
    }

    private void refreshData() {
        mMonthsTextView.setText(mPetBrithMonth);

        // humanAge is in months; any leftover months are shown as half a year
        int month = mAgeConvertBean.humanAge % 12;
        int year = mAgeConvertBean.humanAge / 12;
        if (month > 0) {
            mAgeTextView.setText(year + "岁半");
        } else {
            mAgeTextView.setText(year + "岁");
        }

        if (mPetType == AgeConvertActivity.PET_TYPE_DOG) {
            mBodySizeTextView.setText(mWeight);
            // The share text is read from the age view after that view has been set, so moving
            // this above the age formatting would share an empty or stale age.
            mShareContent ="我的狗狗相当于人类年龄的"+mAgeTextView.getText().toString();
        } else if (mPetType == AgeConvertActivity.PET_TYPE_CAT){
            mShareContent ="我的猫猫相当于人类年龄的"+mAgeTextView.getText().toString();
        }
    }

    private void share() {
        // Opens the share sheet, which can be cancelled by touching outside it, then attaches the
        // listener. The tapped item's position selects the target, and positions outside 0 to 4 do
        // nothing.
        ActionShareView shareView = ActionShareView.createBuilder(getActivity(), getSupportFragmentManager())
                .setCancelableOnTouchOutside(true).show();
        shareView.setActionShareListener(new ActionShareView.ActionShareListener() {
            @Override
            public void onItemClick(int position) {
                super.onItemClick(position);
                String title = "内容来自萌趣-年龄转换";
                // Position 0 (shareToWeibo) gets one combined text made of the share content, the
                // site index URL for that source, a mention and a hashtag, plus the logo image
                // path. The title string is not used here.
                if (position == 0) {
                    StringBuilder stringBuilder
                            = new StringBuilder()
                            .append(mShareContent)
                            .append(WebUrlConfig.getSiteIndexUrl(WebUrlConfig.SHARE_FROM_WEIBO))
                            .append(" @萌趣官方微博")
                            .append("#萌趣有爱");
                    getThirdShareModule().shareToWeibo(
                            stringBuilder.toString(),
                            ThirdShareModule.LOGO_WEIBO_IMAGE_PATH
                            , new ShareUtils.PlatformShareListener() {
                                // Cancelling shows nothing; only errors and completions show a
                                // toast, for failure and success respectively.
                                @Override
                                public void onCancel(String platformName) {

                                }

                                @Override
                                public void onError(String platformName, Throwable throwable) {
                                    ToastUtils.show(getContext(), "分享失败");
                                }

                                @Override
                                public void onComplete(String platformName) {
                                    ToastUtils.show(getContext(), "分享成功");
                                }
                            }
                    );
                } else if (position == 1) {
                    getThirdShareModule().shareToQQ(mShareContent,
                            title,
                            ThirdShareModule.LOGO_IMAGE_PATH,
                            WebUrlConfig.getSiteIndexUrl(WebUrlConfig.SHARE_FROM_QQ),
                            true, new ShareUtils.PlatformShareListener() {
                                @Override
                                public void onCancel(String platformName) {

                                }

                                @Override
                                public void onError(String platformName, Throwable throwable) {
                                    ToastUtils.show(getContext(), "分享失败");
                                }

                                @Override
                                public void onComplete(String platformName) {
                                    ToastUtils.show(getContext(), "分享成功");
                                }
                            });
                } else if (position == 2) {
                    // For this target the blank string comes first and the share content second,
                    // the reverse of the order used for shareToWechatMoments.
                    getThirdShareModule().shareToQZone(
                            " ",
                            mShareContent,
                            ThirdShareModule.LOGO_IMAGE_PATH,
                            WebUrlConfig.getSiteIndexUrl(WebUrlConfig.SHARE_FROM_QZONE),
                            true, new ShareUtils.PlatformShareListener() {
                                @Override
                                public void onCancel(String platformName) {

                                }

                                @Override
                                public void onError(String platformName, Throwable throwable) {
                                    ToastUtils.show(getContext(), "分享失败");
                                }

                                @Override
                                public void onComplete(String platformName) {
                                    ToastUtils.show(getContext(), "分享成功");
                                }
                            });
                } else if (position == 3) {
                    getThirdShareModule().shareToWechat(mShareContent,
                            title,
                            ThirdShareModule.LOGO_IMAGE_PATH,
                            WebUrlConfig.getSiteIndexUrl(WebUrlConfig.SHARE_FROM_WECHAT),
                            4,
                            new ShareUtils.PlatformShareListener() {
                                @Override
                                public void onCancel(String platformName) {

                                }

                                @Override
                                public void onError(String platformName, Throwable throwable) {
                                    ToastUtils.show(getContext(), "分享失败");
                                }

                                @Override
                                public void onComplete(String platformName) {
                                    ToastUtils.show(getContext(), "分享成功");
                                }
                            });
                } else if (position == 4) {
                    getThirdShareModule().shareToWechatMoments(mShareContent,
                            " ",
                            ThirdShareModule.LOGO_IMAGE_PATH,
                            WebUrlConfig.getSiteIndexUrl(WebUrlConfig.SHARE_FROM_WECHAT_MONENTS),
                            4,
                            new ShareUtils.PlatformShareListener() {
                                @Override
                                public void onCancel(String platformName) {

                                }

                                @Override
                                public void onError(String platformName, Throwable throwable) {
                                    ToastUtils.show(getContext(), "分享失败");
                                }

                                @Override
                                public void onComplete(String platformName) {
                                    ToastUtils.show(getContext(), "分享成功");
                                }
                            });
                }
            }
        });

    }

    /**
     * The back arrow finishes this screen and returns to the input screen, which stays on the back
     * stack because its launch call does not finish it.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView("计算结果");
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

}
