/*
 * Computes a per-dose medicine amount for a dog from a typed dosage and a weight chosen on a
 * CalibrationSeekBar, then shows it in a dialog. The dosage field takes no system input. A custom
 * KeyboardView panel edits it key by key through onKey and the onKey* helpers, which cap it at six
 * characters and allow one decimal point. Tapping the field opens the panel; the overlay, the
 * title back button or the Back key close it. Confirming validates and normalises the text and
 * copies it into mInputContent, the dosage value startCalculate reads. Hiding the panel refills
 * the field from mInputContent, so unconfirmed edits are dropped.
 */
package callara.client.android.petstar.ui.find.tools;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import callara.client.android.library.controller.core.Controller;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.OnClickListener;
import callara.client.android.uilibrary.dialog.ui.MaterialDialog;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.CalibrationSeekBar;

import java.math.BigDecimal;
import java.util.List;

/**
 * 狗狗喂药计算
 */

public class DrugsDosageActivity extends PetstarActivity {

    private TitleBar mTitleBar;
    private LinearLayout mKeyboardLayout;
    private View mEmptyView;
    private EditText mDosageEdit;
    private CalibrationSeekBar mCalibrationSeekBar;
    private Button mDoneButton;
    private TextView mWeightTextView;
    private TextView mUnitText;

    /**
     * Dog weight in kilograms as last reported by the seek bar; it stays 0 until the bar moves,
     * and startCalculate rejects that.
     */
    private float mWeight = 0;
    private static final int MAX_INPUT_LENGTH = 6;
    /**
     * Count of characters typed into the field, checked against MAX_INPUT_LENGTH by the key
     * handlers; the handlers only step it up or down, so showKeyboard and hideKeyboard reset it
     * from mInputContent.
     */
    private int mInputLength = 0;
    /**
     * Last confirmed dosage text; written by onKeyConfirm, used to refill the field when the panel
     * hides, and parsed by startCalculate.
     */
    private String mInputContent = "";
    /**
     * 1 means milligrams and 2 millilitres; it picks the unit label beside the field and in the
     * result dialog but does not enter the calculation.
     */
    private int mUnitType = 1;
    /**
     * Codes onKey treats as the unit and confirm keys; any code matched by none of the checks in
     * onKey is appended as a character by onKeyNumber.
     */
    private static final int KEYCODE_MILLIGRAM = 10001;
    private static final int KEYCODE_MILLILITRE = 10002;
    private static final int KEYCODE_CONFIRM = 10003;
    /**
     * 46 and 48 are the character codes of '.' and '0', which is why onKeyPoint can cast the code
     * to char and insert it directly.
     */
    private static final int KEYCODE_POINT = 46;
    private static final int KEYCODE_ZERO = 48;
    /**
     * These flags mirror which unit key is highlighted; showKeyboard applies the initial highlight
     * only while both are false, which in practice means the first time the panel opens.
     */
    private boolean mMilligramPressed = false;
    private boolean mMillilitrePressed = false;

    private DrugsDosageKeyboardActivity mKeyboardView;
    private Controller mLastController;

    /**
     * Starts this screen from the given activity; a null activity is ignored.
     */
    public static void launch(Activity activity){
        if (activity != null){
            Intent intent = new Intent(activity, DrugsDosageActivity.class);
            activity.startActivity(intent);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drugs_dosage);
        initTitleBar();
        mKeyboardLayout = (LinearLayout) findViewById(R.id.keyboard_layout);
        mEmptyView = findViewById(R.id.empty_view);
        mEmptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                hideKeyboard();
            }
        });
        mUnitText = (TextView) findViewById(R.id.unit);
        mDosageEdit = (EditText) findViewById(R.id.dosage_edit);
        // TYPE_NULL keeps the system input method from editing the field, so its text changes only
        // through the custom keyboard handlers.
        mDosageEdit.setInputType(InputType.TYPE_NULL);
        mDosageEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                showKeyboard();
            }
        });

        mWeightTextView = (TextView) findViewById(R.id.weight);
        mWeightTextView.setText("0.0kg");
        mCalibrationSeekBar = (CalibrationSeekBar) findViewById(R.id.calibrationSeekBar);
        // Keeps mWeight and the label in step with the bar; the label shows the raw float, so a
        // value of 12.5 reads "12.5kg".
        mCalibrationSeekBar.setOnValueChangeListener(new CalibrationSeekBar.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                mWeight = value;
                mWeightTextView.setText(value + "kg");
            }
        });

        mDoneButton = (Button) findViewById(R.id.done);
        mDoneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                startCalculate();
            }
        });

        TextView footHintText = (TextView) findViewById(R.id.foot_hint_text);
        String footHint = footHintText.getText().toString();
        // Colours the first three characters of the footer hint differently from the rest; a hint
        // of three characters or fewer keeps its plain text.
        if (footHint.length() > 3) {
            String footHintFirst = footHint.substring(0, 3);
            String footHintEnd = footHint.substring(3, footHint.length());
            SimplifySpanBuild spanBuild = new SimplifySpanBuild(getActivity(), footHintText);
            spanBuild.appendSpecialUnit(new SpecialTextUnit(footHintFirst).setSpecialTextColor(getResources().getColor(R.color.c464646)))
                    .appendSpecialUnit(new SpecialTextUnit(footHintEnd).setSpecialTextColor(getResources().getColor(R.color.c999999)));
            footHintText.setText(spanBuild.build());
        }
        initKeyBoard();
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView("狗狗喂药计算");
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // While the key panel is open the back button only closes it; otherwise it leaves
                // the screen.
                if (mKeyboardLayout.getVisibility() == View.VISIBLE) {
                    hideKeyboard();
                } else {
                    finish();
                }
            }
        });

        mTitleBar.setRightView("药箱");
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                DrugsListActivity.launch(getActivity(), 0);
            }
        });
    }

    private void initKeyBoard() {
        mKeyboardView = (DrugsDosageKeyboardActivity) findViewById(R.id.keyboard_view);
        // The keys and their codes come from the R.xml.drugs_dosage_keyboard layout; previews are
        // switched off so pressed keys show no popup.
        mKeyboardView.setKeyboard(new Keyboard(this, R.xml.drugs_dosage_keyboard));
        mKeyboardView.setEnabled(true);
        mKeyboardView.setPreviewEnabled(false);

        /**
         * 为键盘布局view设置监听事件
         * onKey函数当有点击事件的时候执行，根据primaryCode来判断哪一个键值被点击了，如果是删除的键值，那么就需要进行删除的动作。
         * int类型的数组keyCode表示：点击事件发生的时候，所有有可能被点击的键值，这边并没有用到
         */
        mKeyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                // Unit and confirm keys act directly and return. Every other key edits the text,
                // then moves the cursor to the end and refreshes the field style; for example, the
                // unit label appears once the first digit is typed.
                Editable editable = mDosageEdit.getText();
                if (primaryCode == KEYCODE_MILLIGRAM){
                    onKeyMilligram();
                } else if (primaryCode == KEYCODE_MILLILITRE){
                    onKeyMillilitre();
                } else if (primaryCode == KEYCODE_CONFIRM){
                    onKeyConfirm(editable);
                } else {
                    // Any code not matched here, including each digit key, falls through to
                    // onKeyNumber and is appended as the character with that code.
                    if (primaryCode == Keyboard.KEYCODE_DELETE) {
                        onKeyBack(editable);
                    } else if (primaryCode == KEYCODE_POINT){
                        onKeyPoint(editable,primaryCode);
                    } else if (primaryCode == KEYCODE_ZERO){
                        onKeyZero(editable);
                    } else {
                        onKeyNumber(editable, primaryCode);
                    }
                    mDosageEdit.setSelection(editable.length());
                    changeEditTextStyle(editable.toString());
                }
            }

            @Override
            public void onPress(int primaryCode) {
                //摁下键盘
            }

            @Override
            public void onRelease(int primaryCode) {
                //放开键盘
            }

            @Override
            public void onText(CharSequence text) {

            }

            @Override
            public void swipeLeft() {

            }

            @Override
            public void swipeUp() {

            }

            @Override
            public void swipeRight() {

            }

            @Override
            public void swipeDown() {

            }
        });
    }

    /**
     * 毫升
     */
    private void onKeyMillilitre(){
        // Only reacts to an actual switch, so pressing the already selected unit key leaves the
        // label and highlight alone.
        if (mUnitType != 2) {
            mUnitType = 2;
            mUnitText.setText("毫升");
            changeMillilitreBtnBackground();
        }
    }

    /**
     * 毫克
     */
    private void onKeyMilligram(){
        if (mUnitType != 1) {
            mUnitType = 1;
            mUnitText.setText("毫克");
            changeMilligramBtnBackground();
        }
    }

    /**
     * 点
     * @param editable 输入框内容
     * @param primaryCode
     */
    private void onKeyPoint(Editable editable,int primaryCode){
        // A point needs a non-empty field with no point yet and room left, so ".5" and "1.2.3"
        // cannot be typed while "0." can.
        if (mInputLength < MAX_INPUT_LENGTH && !editable.toString().isEmpty() && !editable.toString().contains(".")) {
            mInputLength++;
            //如果点击点、除首位输入点以外，并且输入框内已存在点，则点不能再次输入。
            editable.insert(editable.length(), Character.toString((char) primaryCode));
        }
    }

    /**
     * 0
     * @param editable
     */
    private void onKeyZero(Editable editable){
        // Zero is refused only when the field is exactly "0", which blocks "00" but still allows
        // "10" or "0.0".
        if (mInputLength < MAX_INPUT_LENGTH && !editable.toString().equals("0")) {
            mInputLength++;
            //如果点击0、除首位输入点以外，并且输入框字符串为0，则0不能再次输入。
            editable.insert(editable.length(), "0");
        }
    }

    /**
     * 除正点和0以外的点击事件
     * @param editable
     * @param primaryCode
     */
    private void onKeyNumber(Editable editable, int primaryCode){
        if (mInputLength < MAX_INPUT_LENGTH) {
            // A lone "0" is replaced rather than extended: with "0" showing, pressing 7 deletes
            // the zero, resets the count to 0 and leaves "7".
            if (editable.toString().equals("0")) {
                //如果点击除点以外、除首位输入点以外，并且输入框字符串为0，则0需要先删除再将点击的数字输入到输入框中。
                mInputLength = 0;
                editable.delete(editable.length() - 1, editable.length());
            }
            mInputLength++;
            editable.insert(editable.length(), Character.toString((char) primaryCode));
        }
    }

    /**
     * 删除
     * @param editable
     */
    private void onKeyBack(Editable editable){
        // The guard keeps Delete on an empty field from driving mInputLength below zero.
        if (editable != null && editable.length() > 0) {
            mInputLength--;
            editable.delete(editable.length() - 1, editable.length());
        }
    }

    /**
     * 确定输入，输入填写后的正确性已自动判断，需要补充输入正确的数字才能调到下一环节
     * @param editable
     */
    private void onKeyConfirm(Editable editable){
        // Confirm only proceeds if checkInputContent accepts the text; otherwise a toast asks for
        // a valid dosage and the panel stays open.
        if (checkInputContent()) {
            // A trailing point is completed. "5." becomes "5.0" when there is room, while a full
            // six-character "12345." loses the point and becomes "12345".
            if (mDosageEdit.getText().toString().endsWith(".")) {
                //点击确定后自动判断并补齐数字
                if (mInputLength < MAX_INPUT_LENGTH) {
                    mInputLength++;
                    mDosageEdit.append("0");
                } else {
                    mInputLength--;
                    mDosageEdit.getText().delete(editable.length() - 1, editable.length());
                }
            } else if (mDosageEdit.getText().toString().equals("0")) {
                //如果输入框最终输入的为0，则0无效，输入框内数字清零
                mInputLength = 0;
                // A lone "0" is cleared, so the stored content becomes empty and startCalculate
                // will later ask for a dosage.
                mDosageEdit.setText("");
            }
            // Storing the text here is what makes the input persist, because hideKeyboard below
            // rewrites the field from this value.
            mInputContent = mDosageEdit.getText().toString();
            hideKeyboard();
        } else {
            ToastUtils.show(getContext(), "请输入正确的用药剂量");
        }
    }

    /**
     * 检测键盘输入是否正确
     * @return 通过布尔值表示
     */
    private boolean checkInputContent(){
        // Empty text and a lone "0" pass. Text made only of zeros once points are removed fails:
        // "0.0" and "0." are rejected while "0.5" passes.
        boolean isInputCorrect = true;
        String contentStr = mDosageEdit.getText().toString();
        if (contentStr.equals("0")) {
            //单个0视为合法，确定时会被清空
            isInputCorrect = true;
        } else if (!contentStr.isEmpty()) {
            //去掉点后全为0则非法，如：.0  0.0
            if (contentStr.contains(".")) {
                if (contentStr.replace(".", "").matches("[0]+")) {
                    isInputCorrect = false;
                }
            } else {
                if (contentStr.matches("[0]+")) {
                    isInputCorrect = false;
                }
            }
        }
        return isInputCorrect;
    }

    /**
     * 毫克按钮按下，毫升按钮松开时按钮背景的改变。
     */
    private void changeMilligramBtnBackground(){
        // Walks every key that has codes, marks the milligram key pressed and releases the
        // millilitre key, and records the same state in the two flags.
        List<Keyboard.Key> keys = mKeyboardView.getKeyboard().getKeys();
        for (Keyboard.Key key : keys) {
            if (key.codes != null && key.codes[0] == KEYCODE_MILLIGRAM) {
                key.onPressed();
                mMilligramPressed = true;
            } else if (key.codes != null && key.codes[0] == KEYCODE_MILLILITRE) {
                key.pressed = false;
                mMillilitrePressed = false;
            }
        }
    }

    /**
     * 毫升按钮按下，毫克按钮松开时按钮背景的改变。
     */
    private void changeMillilitreBtnBackground(){
        // Mirror of changeMilligramBtnBackground: the millilitre key is marked pressed and the
        // milligram key released, with the flags updated to match.
        List<Keyboard.Key> keys = mKeyboardView.getKeyboard().getKeys();
        for (Keyboard.Key key : keys) {
            if (key.codes != null && key.codes[0] == KEYCODE_MILLIGRAM) {
                key.pressed = false;
                mMilligramPressed = false;
            } else if (key.codes != null && key.codes[0] == KEYCODE_MILLILITRE) {
                key.onPressed();
                mMillilitrePressed = true;
            }
        }
    }

    /**
     * 当输入框内容的变化时输入框样式的改变
     */
    private void changeEditTextStyle(String contentStr){
        // A non-empty value shows large black text and the unit label for the current mUnitType;
        // an empty value hides the label and shows the hint in smaller grey text.
        if (!TextUtils.isEmpty(contentStr)) {
            mDosageEdit.setTextSize(23);
            mDosageEdit.setTextColor(getResources().getColor(R.color.black));
            mUnitText.setVisibility(View.VISIBLE);
            mUnitText.setText(mUnitType == 1 ? "毫克" : "毫升");
        } else {
            mUnitText.setVisibility(View.GONE);
            mDosageEdit.setHint("请输入用量");
            mDosageEdit.setTextColor(getResources().getColor(R.color.c999999));
            mDosageEdit.setTextSize(16);
        }
    }

    /**
     * 键盘显示
     */
    private void showKeyboard() {
        int visibility = mKeyboardLayout.getVisibility();
        // Only acts when the panel is hidden, so further taps on the field while it is open do not
        // restart the fade.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            // The overlay becomes visible as the animation starts and fades from 0.15 to full
            // opacity; tapping it calls hideKeyboard.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mEmptyView, "alpha", 0.15f, 1f);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mEmptyView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            objectAnimator.start();
            mKeyboardLayout.setVisibility(View.VISIBLE);
            if (!mMillilitrePressed && !mMilligramPressed) {
                if (mUnitType == 1) {
                    changeMilligramBtnBackground();
                } else {
                    changeMillilitreBtnBackground();
                }
            }

            // The field still holds the confirmed value here, so the counter and style are reset
            // to match it.
            mInputLength = mInputContent.length();
            changeEditTextStyle(mInputContent);
        }
    }

    /**
     * 键盘隐藏
     */
    private void hideKeyboard() {
        int visibility = mKeyboardLayout.getVisibility();
        if (visibility == View.VISIBLE) {
            // The overlay fades out and is set GONE only when the animation ends, so it keeps
            // catching taps during the fade.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mEmptyView, "alpha", 1f, 0f);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mEmptyView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    
                }
            });
            objectAnimator.start();
            mKeyboardLayout.setVisibility(View.GONE);
            mDosageEdit.setHint("请输入用量");
            mInputLength = mInputContent.length();
            // Unconfirmed typing is discarded here: after confirming "20", typing "25" and tapping
            // the overlay leaves "20" in the field.
            mDosageEdit.setText(mInputContent);
            changeEditTextStyle(mInputContent);
        }
    }

    /**
     * 开始计算狗狗用药量
     *
     * 输入栏中数字和体重的数字传递到计算方法中，通过弹窗显示出最终使用量。
     */
    private void startCalculate() {
        // The dosage is checked before the weight, so with both missing only the dosage toast is
        // shown.
        if (TextUtils.isEmpty(mInputContent)) {
            ToastUtils.show(getContext(), "请输入用量");
        } else if (mWeight <= 0){
            ToastUtils.show(getContext(), "请选择狗狗体重");
        } else {
            // Unit words are stripped in case the stored text carries them, so Float.parseFloat
            // sees only the number.
            if (mInputContent.contains("毫克") || mInputContent.contains("毫升")){
                mInputContent = mInputContent.replaceAll("毫克", "").replaceAll("毫升", "");
            }
            try {
                // The weight is passed in grams, as medicineCalculate expects; a parse failure is
                // only printed and no dialog is shown.
                float adultDosage = Float.parseFloat(mInputContent);
                double result = medicineCalculate(mWeight * 1000, adultDosage);
                showResultDialog(result);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 计算狗狗的服药量
     * <p/>
     * 服药量 = 1.88 * 人用量 * 狗狗体重(kg) / 60
     *
     * @param weight 狗狗体重,单位为克
     * @param adultDosage 人用量
     * @return 服药量，保留两位小数
     */
    public static double medicineCalculate(float weight, Float adultDosage) {
        // The weight is converted back from grams to kilograms. With 10 kg (10000 g) and a human
        // dose of 60, the result is 1.88 × 60 × 10 / 60 = 18.8. The arithmetic runs in float and
        // is then rounded half-up to two decimals through BigDecimal.
        double usage = 1.88f * (adultDosage * (weight / 1000.0f)) / 60f;
        // 保留小数点后两位
        return new BigDecimal(usage).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Shows the custom dialog layout with the computed amount and a per-dose unit label chosen
     * from mUnitType; the OK view dismisses it.
     */
    public void showResultDialog(double medicineUsage){
        final MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                .customView(R.layout.drugs_dosage_dialog,false)
                .show();
        View view = materialDialog.getCustomView();
        TextView dosage = (TextView) view.findViewById(R.id.dosage);
        TextView unit = (TextView) view.findViewById(R.id.unit);
        unit.setText(mUnitType == 1 ? "毫克/次" : "毫升/次");
        dosage.setText(medicineUsage  + " ");
        View ok = view.findViewById(R.id.ok);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                materialDialog.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back closes an open key panel and consumes the event; otherwise the base activity
        // handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && mKeyboardLayout.getVisibility() == View.VISIBLE) {
            hideKeyboard();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (mLastController != null) {
            mLastController = null;
        }
    }
}
