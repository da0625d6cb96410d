/*
 * Collects a dog's breed, gender, age in months and weight, checks them, and sends a weight test
 * through PetController. When the test result arrives, the weight is graded against the result's
 * bounds and a result screen is opened. Each picker stores its choice in a field: seek bar and
 * month window callbacks write directly, while the breed and gender pickers reply through
 * onActivityResult. done() reads those fields, and the request's onNext calls getWeightResult,
 * which writes testResult and testSuggest just before onNext copies them into the result bean. A
 * progress dialog stays up while the request runs and is tied to mLastController.
 */
package callara.client.android.petstar.ui.find.tools;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.WeightTestBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.ChoiceWeightMonthWindow;
import callara.client.android.petstar.ui.publicview.OnClickListener;
import callara.client.android.petstar.ui.publicview.PetBreedChoiceThreeActivity;
import callara.client.android.uilibrary.dialog.ui.MaterialDialog;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.CalibrationSeekBar;
import callara.client.android.utils.ClientException;

public class WeightManagerActivity extends PetstarActivity {

    /**
     * onActivityResult tells the two pickers' replies apart by these codes, so they must stay
     * distinct.
     */
    private static final int REQUEST_CODE_CHOICE_BREED = 4098;
    private static final int REQUEST_CODE_CHOICE_GENDER = 2049;

    private TitleBar mTitleBar;
    private TextView mBreedTextView;
    private TextView mWeightTextView;
    private TextView mBrithMonthTextView;
    private TextView mGenderView;

    /**
     * Kilograms as shown on the seek bar; 0 means no weight has been chosen, and done() rejects
     * any value of 0 or below.
     */
    private float mWeight = 0f;
    /**
     * Starts at -1 until the month window reports a choice, and done() rejects that value. It is
     * also passed to the window's show call along with the current choice.
     */
    private int mDefaultMonth = -1;
    /**
     * Stays 0 until the gender picker replies, and done() treats 0 as not chosen; 1 and 2 are the
     * values given labels.
     */
    private int mGender;
    private PetBreedBean mDefaultPetBreedBean;
    private Button mDoneButton;
    private MaterialDialog mMaterialDialog;
    /**
     * Kept so the dialog's dismiss listener can detach the running request's listener.
     */
    private Controller mLastController;
    /**
     * Every path through getWeightResult sets both this and testSuggest, and onNext runs it before
     * copying them, so these starting values never reach a result.
     */
    private int testResult = 1;
    private String testSuggest = "";
    private CalibrationSeekBar mCalibrationSeekBar;

    /**
     * A null activity is ignored and nothing is started.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, WeightManagerActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight_manager);
        initTitleBar();
        mBreedTextView = ((TextView) findViewById(R.id.breed_txt));
        // OnClickListener drops rapid repeat taps, so the picker is not launched twice.
        getUIModule().setViewInertOnClickListener(R.id.breed_layout, new OnClickListener() {
            @Override
            public void onClickNotFast(View view) {
                // The reply comes back in onActivityResult under REQUEST_CODE_CHOICE_BREED, with
                // the chosen PetBreedBean stored as the "result" extra.
                PetBreedChoiceThreeActivity.launch(getActivity(), REQUEST_CODE_CHOICE_BREED, 1, "狗狗", false, false);
            }
        });

        mBrithMonthTextView = (TextView) findViewById(R.id.brith_month_txt);
        getUIModule().setViewInertOnClickListener(R.id.age_layout, new OnClickListener() {
            @Override
            public void onClickNotFast(View view) {
                final ChoiceWeightMonthWindow choiceWeightMonthWindow = new ChoiceWeightMonthWindow(getActivity());
                choiceWeightMonthWindow.setOnChoiceBirthMonthListener(new ChoiceWeightMonthWindow.OnChoiceBirthMonthListener() {
                    @Override
                    public void onChoice(ChoiceWeightMonthWindow window, int month, String name) {
                        // The window returns both a month number and a display name; only the
                        // number is stored and checked later.
                        mBrithMonthTextView.setText(name);
                        mDefaultMonth = month;
                    }
                });
                choiceWeightMonthWindow.show(mTitleBar, mDefaultMonth);
            }
        });

        mWeightTextView = (TextView) findViewById(R.id.weight);

        // Seeded to match the initial mWeight of 0.
        mWeightTextView.setText("0.0kg");
        mCalibrationSeekBar = (CalibrationSeekBar) findViewById(R.id.calibrationSeekBar);
        mCalibrationSeekBar.setOnValueChangeListener(new CalibrationSeekBar.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                // The label shows the raw float, so a value of 4.5 reads "4.5kg".
                mWeight = value;
                mWeightTextView.setText(value + "kg");
            }
        });

        mGenderView = (TextView) findViewById(R.id.gender);
        getUIModule().setViewInertOnClickListener(R.id.sex_layout, new OnClickListener() {
            @Override
            public void onClickNotFast(View view) {
                // Passes the current mGender to the picker; its reply arrives under
                // REQUEST_CODE_CHOICE_GENDER.
                ChoiceGenderActivity.launch(getActivity(), mGender, REQUEST_CODE_CHOICE_GENDER, true);
            }
        });
        mDoneButton = (Button) findViewById(R.id.done);
        mDoneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View view) {
                done();
            }
        });
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView("体重测试");
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View view) {
                finish();
            }
        });

    }

    /**
     * Checks the inputs in a fixed order: breed, then gender, then age, then weight. It toasts
     * about the first one that is missing and sends nothing. The weight is sent multiplied by
     * 1000, so 5.5 on the seek bar goes out as 5500.
     */
    private void done() {
        if (mDefaultPetBreedBean == null) {
            ToastUtils.show(getContext(), "请选择狗狗品种");
        } else if (mGender == 0) {
            ToastUtils.show(getContext(), "请选择狗狗性别");
        } else if (mDefaultMonth != 1000 && (mDefaultMonth < 3 || mDefaultMonth > 11)) {
            ToastUtils.show(getContext(), "请选择狗狗年龄");
        } else if (mWeight <= 0) {
            ToastUtils.show(getContext(), "请选择狗狗体重");
        } else {
            // The returned controller is stored so the dismiss listener can cut it off later.
            mLastController = PetController.getInstance().weightTest(getContext(), 1, mDefaultPetBreedBean.id, mDefaultMonth, mWeight * 1000, new Listener<WeightTestBean>() {
                @Override
                public void onStart(Controller controller) {
                    // Closing the dialog drops the request's listener and mLastController, so a
                    // closed request opens no result later.
                    mMaterialDialog = new MaterialDialog.Builder(getActivity()).content("正在处理中,请稍候...")
                            .dismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (mLastController != null) {
                                        mLastController.setListener(null);
                                        mLastController = null;
                                    }
                                }
                            }).progress(true, 0).show();
                }

                @Override
                public void onNext(Controller controller, WeightTestBean result, Object... values) {
                    // Dismissing the dialog also runs its dismiss listener, which clears
                    // mLastController before the result screen opens.
                    if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
                        mMaterialDialog.dismiss();
                    }

                    // The weight is passed multiplied by 1000, the same value that was sent with
                    // the request. The result's bounds are cast to int before the comparison.
                    getWeightResult((int) result.weightMax, (int) result.weightMin, mDefaultMonth, mWeight * 1000, mDefaultPetBreedBean.id, result.body);
                    // This must follow getWeightResult, because these fields are only correct
                    // after that call.
                    result.testResult = testResult;
                    result.testSuggest = testSuggest;

                    // Passes the weight in kilograms, unlike the scaled value used for grading.
                    WeightManagerResultActivity.launch(getActivity(), mWeight, result);


                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
                        mMaterialDialog.dismiss();
                    }
                    // Shows the error's detail text; no result screen opens.
                    ToastUtils.show(getContext(), error.getDetail());
                }
            });
        }
    }

    /**
     * This method sets testResult to 1 for normal, 2 for under weightMin and 3 for over weightMax,
     * and sets testSuggest to the matching advice. Both bounds are inclusive, so a weight equal to
     * weightMin or weightMax counts as normal.
     */
    private void getWeightResult(int weightMax, int weightMin, int defaultMonth, float weight, long breedId, int body) {

        // Coming from done(), only months 3 to 11 or 1000 reach this check, so 1000 is the only
        // age that takes the adult branch. Example: with weightMin 3000, weightMax 5000 and a
        // weight of 5500 at 5 months, testResult becomes 3.
        if (defaultMonth < 12) {
            if (weight < weightMin) {
                testResult = 2;

                testSuggest = "狗狗太瘦了，幼犬要细心呵护的哦，建议你：\n\n" +
                        "1.定期进行体内外驱虫；\n\n" +
                        "2.选择优质的幼犬专用狗粮，可适当喂食高蛋白低热量的鸡胸肉；\n\n" +
                        "3.若怀疑因幼犬消化吸收能力或营养素利用障碍导致过瘦，应尽早就医进行必要治疗；\n\n" +
                        "4.多只狗狗同时饲养时，要分开喂食。";
            } else if (weight > weightMax) {
                testResult = 3;
                //偏大

                testSuggest = "你家的伙食真是棒棒哒，但狗狗体重偏重啦，建议你：\n\n" +
                        "1.选择优质的幼犬专用狗粮；\n\n" +
                        "2.根据狗狗当月龄的能量需求合理喂食，定时定量定餐喂食，杜绝零食；\n\n" +
                        "3.适当增加狗狗日常运动量，消耗多余脂肪。";

            } else {

                testResult = 1;
                testSuggest = "恭喜！你的狗狗体重很标准哦，可见你平时一定很细心照顾，要细心照顾哦，" +
                        "坚持下去，狗狗一定会茁壮成长，成为标准身材的迷人宝贝。";
            }
        } else {
            // Any body other than medium or small, including -1 for a breed without a pet_breed
            // row, takes the last branch.
                if (body == BodyType_MEDIUM) {
                    // The medium and small branches grade the same way as the last branch; only
                    // the wording of the advice differs.
                    if (weight < weightMin) {
                        testResult = 2;
                        testSuggest = "狗狗太瘦啦，要注意狗狗的营养健康哦，可以根据以下方式改善：\n\n" +
                                "1.定期进行体内外驱虫；\n\n" +
                                "2.挑选蛋白质含量高的优质中型犬成犬粮，可适当喂食高蛋白低热量的鸡胸肉；\n\n" +
                                "3.增加狗狗运动量，将喂食时间调至早晨或夜晚较清凉的时候，促进狗狗食欲；\n\n" +
                                "4.定时喂食，非用餐时间，尽量少喂食；少喂零食，纠正狗狗因挑食导致的消瘦，养成狗狗良好的用餐习惯；\n\n" +
                                "5.多只狗狗同时饲养时，要分开喂食。";

                    } else if (weight > weightMax) {
                        testResult = 3;
                        testSuggest = "狗狗是个大胖子呢，作为铲屎人可要帮你家宝贝减肥啦！\n\n" +
                                "首先，要喂食脂肪和蛋白质含量较低的优质减肥狗粮或中型犬成犬粮；\n\n" +
                                "其次，你还要根据狗狗理想体重的能量需求合理喂食，定时定量定餐喂食，杜绝零食；" +
                                "当然你不能忘了要有规律的运动时间，以每天2-3次，每次30-40分钟的散步为宜；\n\n" +
                                "最后，要注意控制狗狗减肥速度，以每周减少1-2%为宜哦。";
                    } else {
                        testResult = 1;

                        testSuggest = "哇！真棒，你的爱犬身材完全达标，符合美国犬类组织AKC的标准哦。";
                    }
                } else if (body == BodyType_SMALL) {
                    if (weight < weightMin) {
                        testResult = 2;
                        testSuggest = "狗狗太瘦啦，要注意狗狗的营养健康哦，可以根据以下方式改善：\n\n" +
                                "1.定期进行体内外驱虫；\n\n" +
                                "2.挑选蛋白质含量高的优质小型犬成犬粮，可适当喂食高蛋白低热量的鸡胸肉；\n\n" +
                                "3.增加狗狗运动量，将喂食时间调至早晨或夜晚较清凉的时候，促进狗狗食欲；\n\n" +
                                "4.定时喂食，非用餐时间，尽量少喂食；少喂零食，纠正狗狗因挑食导致的消瘦，养成狗狗良好的用餐习惯；\n\n" +
                                "5.多只狗狗同时饲养时，要分开喂食。";

                    } else if (weight > weightMax) {
                        testResult = 3;
                        testSuggest = "狗狗是个大胖子呢，作为铲屎人可要帮你家宝贝减肥啦！\n\n" +
                                "首先，要喂食脂肪和蛋白质含量较低的优质减肥狗粮或小型犬成犬粮；\n\n" +
                                "其次，你还要根据狗狗理想体重的能量需求合理喂食，定时定量定餐喂食，杜绝零食；" +
                                "当然你不能忘了要有规律的运动时间，以每天2-3次，每次20分钟慢走散步为宜；\n\n" +
                                "最后，要注意控制狗狗减肥速度，以每周减少1-2%为宜哦。";
                    } else {
                        testResult = 1;

                        testSuggest = "哇！真棒，你的爱犬身材完全达标，符合美国犬类组织AKC的标准哦。";
                    }
                } else {
                    // The label defaults to the medium wording and switches only for BodyType_BIG,
                    // so any body value that is not recognised gets medium-dog advice.
                    String bodyRemark = "中";
                    if (body == BodyType_BIG) {
                        bodyRemark = "大";
                    }
                    if (weight < weightMin) {
                        testResult = 2;
                        testSuggest = "狗狗太瘦啦，要注意狗狗的营养健康哦，可以根据以下方式改善：\n\n" +
                                "1.定期进行体内外驱虫；\n\n" +
                                "2.挑选蛋白质含量高的优质" + bodyRemark + "型犬成犬粮，可适当喂食高蛋白低热量的鸡胸肉；\n\n" +
                                "3.增加狗狗运动量，将喂食时间调至早晨或夜晚较清凉的时候，促进狗狗食欲；\n\n" +
                                "4.定时喂食，非用餐时间，尽量少喂食；少喂零食，纠正狗狗因挑食导致的消瘦，养成狗狗良好的用餐习惯；\n\n" +
                                "5.多只狗狗同时饲养时，要分开喂食。";

                    } else if (weight > weightMax) {
                        testResult = 3;
                        testSuggest = "狗狗是个大胖子呢，作为铲屎人可要帮你家宝贝减肥啦！\n\n" +
                                "首先，要喂食脂肪和蛋白质含量较低的优质减肥狗粮或" + bodyRemark + "型犬成犬粮；\n\n" +
                                "其次，你还要根据狗狗理想体重的能量需求合理喂食，定时定量定餐喂食，杜绝零食；" +
                                "当然你不能忘了要有规律的运动时间，以每天2-3次，每次30-40分钟的散步为宜；\n\n" +
                                "最后，要注意控制狗狗减肥速度，以每周减少1-2%为宜哦。";
                    } else {
                        testResult = 1;
                        testSuggest = "哇！真棒，你的爱犬身材完全达标，符合美国犬类组织AKC的标准哦。";
                    }

                }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled reply, a reply without data, or any other request code leaves the earlier
        // choice as it was.
        if (requestCode == REQUEST_CODE_CHOICE_BREED && resultCode == Activity.RESULT_OK && data != null) {
            final PetBreedBean petBreedBean = (PetBreedBean) data.getSerializableExtra("result");
            // A reply without a bean keeps the previously chosen breed and its label.
            if (petBreedBean != null) {
                mDefaultPetBreedBean = petBreedBean;
                mBreedTextView.setText(mDefaultPetBreedBean.name);
            }
        } else if (requestCode == REQUEST_CODE_CHOICE_GENDER && resultCode == Activity.RESULT_OK && data != null) {

            // A missing extra gives 0, which done() treats as not chosen. Any value other than 1
            // or 2 is still stored but leaves the label unchanged.
            mGender = data.getIntExtra(ChoiceGenderActivity.RESULT_GENDER, 0);
            if (mGender == 1) {
                mGenderView.setText("GG");
            } else if (mGender == 2) {
                mGenderView.setText("MM");
            }
        }
    }

    /**
     * These are compared with the body field of the test result to pick the adult advice.
     */
    private static final int BodyType_BIG = 1;
    private static final int BodyType_MEDIUM = 2;
    private static final int BodyType_SMALL = 3;


}
