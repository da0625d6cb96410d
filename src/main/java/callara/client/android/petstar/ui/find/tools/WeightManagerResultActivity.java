/*
 * Shows a pet weight test result: launch packs a weight and a WeightTestBean into an Intent,
 * onCreate reads them back, binds the views and wires the download bar and title bar, then
 * refreshData fills the texts and starts the icon rotation. The bean's testResult picks one of
 * three display branches, and its weightMin and weightMax give the standard range. refreshData
 * relies on every view field being assigned first, so it must run after the findViewById calls in
 * onCreate.
 */
package callara.client.android.petstar.ui.find.tools;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.bean.WeightTestBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.OnClickListener;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.title.TitleBar;

public class WeightManagerResultActivity extends PetstarActivity {
    private ImageView mIcon;
    private TextView mWeightTextView;
    private TextView mResultInfoTextView;
    private TextView mResultInfo2TextView;
    private TextView mStandardInfoTextView;
    private TextView mResultSuggest;
    private TextView mWeightFlagTextView;

    private TitleBar mTitleBar;
    private float mWeight;

    private WeightTestBean mWeightTestBean;

    /**
     * Does nothing when from is null. The extra keys "weight" and "result" must match the ones
     * read in onCreate, and the bean travels as a Serializable extra.
     */
    public static void launch(Activity from,float weight,WeightTestBean testBean){
        if (from != null) {
            from.startActivity(new Intent(from, WeightManagerResultActivity.class)
                    .putExtra("weight",weight)
                    .putExtra("result",testBean));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing weight falls back to -1, which refreshData would display as -1.0.
        mWeight = getIntent().getFloatExtra("weight", -1);
        mWeightTestBean = (WeightTestBean) getIntent().getSerializableExtra("result");
        // Without the bean nothing can be shown, so the activity closes before inflating its
        // layout; returning here also keeps refreshData from dereferencing a null bean.
        if (mWeightTestBean == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_weight_manager_result);

        mIcon = (ImageView) findViewById(R.id.icon);
        mWeightTextView = (TextView) findViewById(R.id.result_weight);
        mWeightFlagTextView = (TextView) findViewById(R.id.result_weight_flag);
        mResultInfoTextView = (TextView) findViewById(R.id.result_info);
        mResultInfo2TextView = (TextView) findViewById(R.id.result_info_2);
        mStandardInfoTextView = (TextView) findViewById(R.id.result_info_3);
        mResultSuggest = (TextView) findViewById(R.id.result_suggest);

        final View downloadView = findViewById(R.id.download_bar);
        // Tapping the bar opens a fixed page in the in-app web view, titled with a string
        // resource.
        downloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                String url = "http://www.app-site.example/wap/";
                PublicWebViewActivity.launch(getActivity(), url, PetStringUtil.getString(R.string.pet_text_1146));
            }
        });
        // The close image is looked up inside the bar itself; hiding the bar with GONE also
        // removes the space it took in the layout.
        ImageView mCloseIcon = (ImageView) downloadView.findViewById(R.id.close_img);
        mCloseIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                downloadView.setVisibility(View.GONE);
            }
        });
        // Both calls come after the views are bound, since they read the fields assigned above.
        initTitleBar();
        refreshData();
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView("测试结果");
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    private void refreshData(){
        // Values 3 and 2 each get their own branch; any other value falls to the standard branch.
        // Each branch rotates the icon from 0 degrees after a one-second delay, overshooting the
        // end angle before settling.
        if (mWeightTestBean.testResult == 3) {
            //偏重
            ObjectAnimator mObjectAnimatorLeft = ObjectAnimator.ofFloat(mIcon, "rotation", 0f, 150f).setDuration(1800);
            mObjectAnimatorLeft.setInterpolator(new OvershootInterpolator());
            mObjectAnimatorLeft.setStartDelay(1000);
            mObjectAnimatorLeft.start();
            mResultInfoTextView.setText("偏重");
            mResultInfo2TextView.setText("偏重");
            mWeightTextView.setTextColor(Color.parseColor("#FFD202"));
            mResultInfoTextView.setTextColor(Color.parseColor("#FFD202"));
            mWeightFlagTextView.setTextColor(Color.parseColor("#FFD202"));
        } else if (mWeightTestBean.testResult == 2){
            //偏轻
            ObjectAnimator mObjectAnimatorLeft = ObjectAnimator.ofFloat(mIcon, "rotation", 0f, 30f).setDuration(500);
            mObjectAnimatorLeft.setInterpolator(new OvershootInterpolator());
            mObjectAnimatorLeft.setStartDelay(1000);
            mObjectAnimatorLeft.start();
            mResultInfoTextView.setText("偏轻");
            mResultInfo2TextView.setText("偏轻");
            mWeightTextView.setTextColor(Color.parseColor("#FFD202"));
            mResultInfoTextView.setTextColor(Color.parseColor("#FFD202"));
            mWeightFlagTextView.setTextColor(Color.parseColor("#FFD202"));
        } else {
            // The standard case stops at 90 degrees over 900 ms and uses its own color for the
            // weight, label and flag.
            ObjectAnimator mObjectAnimatorLeft = ObjectAnimator.ofFloat(mIcon, "rotation", 0f, 90f).setDuration(900);
            mObjectAnimatorLeft.setInterpolator(new OvershootInterpolator());
            mObjectAnimatorLeft.setStartDelay(1000);
            mObjectAnimatorLeft.start();
            mResultInfoTextView.setText("标准");
            mResultInfo2TextView.setText("标准");
            mWeightTextView.setTextColor(Color.parseColor("#76C043"));
            mResultInfoTextView.setTextColor(Color.parseColor("#76C043"));
            mWeightFlagTextView.setTextColor(Color.parseColor("#76C043"));
        }
        // The bounds are divided by 1000 to match the kg suffix below, so a weightMin of 4500 and
        // a weightMax of 6000 show as 4.5-6.0kg.
        float min = mWeightTestBean.weightMin/1000f;
        float max = mWeightTestBean.weightMax/1000f;

        // The weight is shown as passed in, with no conversion, unlike the range bounds.
        mWeightTextView.setText(String.valueOf(mWeight));
        mStandardInfoTextView.setText(min+"-"+max+"kg");
        mResultSuggest.setText(mWeightTestBean.testSuggest);
    }
}
