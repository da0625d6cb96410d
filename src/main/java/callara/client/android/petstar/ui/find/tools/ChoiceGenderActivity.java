/*
 * Lets the user pick one of two genders and returns the choice to the caller through the activity
 * result. The caller passes the current gender code and a pet flag, and the screen highlights the
 * current choice. A tap on either option stores the new code in mGender, updates the highlight and
 * returns at once. Leaving by the title back button or the back key also returns mGender, so each
 * of these exits gives the caller RESULT_OK with the current code.
 */
package callara.client.android.petstar.ui.find.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.OnClickListener;
import callara.client.android.uilibrary.title.TitleBar;

public class ChoiceGenderActivity extends PetstarActivity {

    /**
     * Extra key under which the chosen code is returned: 1 for the first option, 2 for the second,
     * 0 when none is chosen.
     */
    public static final String RESULT_GENDER = "result_gender";

    private TitleBar mTitleBar;
    private ImageView mBoyCheckBox;
    private TextView mBoyStrView;
    private ImageView mGirlCheckBox;
    private TextView mGirlStrView;

    /**
     * Current choice code, 0 when none; seeded from the "gender" extra and changed by the two
     * option taps.
     */
    private int mGender = 0;

    /**
     * Opens the picker for a result under requestCode; gender preselects an option and isPet
     * switches the option labels. A null activity is ignored.
     */
    public static void launch(Activity activity, int gender, int requestCode , boolean isPet) {
        if(activity != null) {
            activity.startActivityForResult(new Intent(activity, ChoiceGenderActivity.class)
                    .putExtra("gender", gender)
                    .putExtra("isPet", isPet),
                    requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_gender);

        mGender = getIntent().getIntExtra("gender", 0);
        boolean isPet = getIntent().getBooleanExtra("isPet", false);

        mBoyCheckBox = (ImageView)findViewById(R.id.gender_boy_cb);
        mGirlCheckBox = (ImageView)findViewById(R.id.gender_girl_cb);
        mBoyStrView = (TextView)findViewById(R.id.boy_str);
        mGirlStrView = (TextView)findViewById(R.id.girl_str);
        initTitleBar();

        // For pets the two option texts are replaced with pet-style labels; otherwise the layout's
        // own texts stay.
        if(isPet){
            mBoyStrView.setText("GG");
            mGirlStrView.setText("MM");
        }

        getUIModule().setViewInertOnClickListener(R.id.boy_layout, new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The selection is saved immediately, so one tap closes the screen with code 1.
                mGender = 1;
                refreshAccountInfo(1);
                save();
            }
        });

        getUIModule().setViewInertOnClickListener(R.id.girl_layout, new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                mGender = 2;
                refreshAccountInfo(2);
                save();
            }
        });

        // Shows the initial highlight; any code other than 1 or 2 clears both boxes.
        refreshAccountInfo(mGender);
    }

    /**
     * Packs mGender into the result under RESULT_GENDER and closes; every exit path in this class
     * goes through here, so an unchanged value is still returned as RESULT_OK.
     */
    private void save() {
        Intent intent = new Intent();
        intent.putExtra(RESULT_GENDER,mGender);
        setResult(RESULT_OK,intent);
        finish();
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar)findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView("性别");

        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                save();
            }
        });
    }

    /**
     * 刷新性别选择状态
     */
    private void refreshAccountInfo(int gender) {
        // The highlight is drawn as a background, and resource id 0 removes it, so exactly one box
        // or neither is marked.
        if(gender == 1) {
            mBoyCheckBox.setBackgroundResource(R.drawable.space_gender_check_light);
            mGirlCheckBox.setBackgroundResource(0);
        } else if(gender == 2) {
            mBoyCheckBox.setBackgroundResource(0);
            mGirlCheckBox.setBackgroundResource(R.drawable.space_gender_check_light);
        } else {
            mBoyCheckBox.setBackgroundResource(0);
            mGirlCheckBox.setBackgroundResource(0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event saves; checking the repeat count keeps a held key from calling
        // save again on each repeat.
        if(keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0){
            save();
        }
        return super.onKeyDown(keyCode, event);
    }

}
