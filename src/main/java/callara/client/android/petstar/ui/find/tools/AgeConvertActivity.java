/*
 * Collects a pet's details for an age conversion and sends them through PetController.ageConvert.
 * The user picks dog or cat with two tabs. The dog panel asks for a weight and an age, the cat
 * panel for an age, each through a popup picker whose callback stores a numeric value and shows
 * its label. Done checks that the needed values are non-zero and starts the request. The request's
 * listener shows a progress dialog on start and closes it on result or error. On a non-null result
 * it opens AgeConvertResultActivity with the pet type, the shown labels and the result bean. The
 * pending request's controller is kept so that closing the dialog detaches its listener.
 */
package callara.client.android.petstar.ui.find.tools;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import callara.client.android.library.bean.AgeConvertBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.ChoicePetAgeWindow;
import callara.client.android.petstar.ui.publicview.ChoicePetWeightWindow;
import callara.client.android.petstar.ui.publicview.OnClickListener;
import callara.client.android.uilibrary.dialog.ui.MaterialDialog;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ClientException;

/**
 * 实用工具---年龄转换
 */
public class AgeConvertActivity extends PetstarActivity {
    /**
     * Pet type codes sent as the first argument of ageConvert and passed on to the result screen,
     * which chooses its layout by them.
     */
    public static final int PET_TYPE_DOG = 1;
    public static final int PET_TYPE_CAT = 2;

    private TitleBar mTitleBar;
    private TextView mDogChoiceView;
    private TextView mCatChoiceView;
    private TextView mDogWeightTextView;
    private TextView mDogAgeTextView;
    private TextView mCatAgeTextView;
    private Button mDoneButton;

    private MaterialDialog mMaterialDialog;
    /**
     * Handle on the in-flight ageConvert request, kept so the progress dialog's dismiss listener
     * can detach its listener; null when no request is pending.
     */
    private Controller mLastController;

    /**
     * Defaults to dog, so Done validates the dog fields until the cat tab is tapped.
     */
    private int mPetType = PET_TYPE_DOG;
    /**
     * The three picked values use 0 to mean nothing chosen yet. Done refuses to send while a
     * needed one is 0, and each is also handed back to its picker when that picker is reopened.
     */
    private int mDefaultDogWeight;
    private int mDefaultDogMonth;
    private int mDefaultCatMonth;

    /**
     * Does nothing when given a null activity; this screen reads no extras.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AgeConvertActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_age_convert);
        initTitleBar();
        mDogChoiceView = (TextView) findViewById(R.id.dog);
        mCatChoiceView = (TextView) findViewById(R.id.cat);
        mDogWeightTextView = (TextView) findViewById(R.id.dog_weight_txt);
        mDogAgeTextView = (TextView) findViewById(R.id.dog_age_txt);
        mCatAgeTextView = (TextView) findViewById(R.id.cat_age_txt);
        mDoneButton = (Button) findViewById(R.id.done);

        // Switching tabs only swaps panel visibility and highlight colour. Picks made on the other
        // tab are kept, and mPetType alone decides which of them Done sends.
        mDogChoiceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                mPetType = PET_TYPE_DOG;
                findViewById(R.id.dog_content).setVisibility(View.VISIBLE);
                findViewById(R.id.cat_content).setVisibility(View.GONE);

                mDogChoiceView.setTextColor(getResources().getColor(R.color.vi));
                mCatChoiceView.setTextColor(getResources().getColor(R.color.black));
            }
        });

        mCatChoiceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                mPetType = PET_TYPE_CAT;
                findViewById(R.id.dog_content).setVisibility(View.GONE);
                findViewById(R.id.cat_content).setVisibility(View.VISIBLE);

                mDogChoiceView.setTextColor(getResources().getColor(R.color.black));
                mCatChoiceView.setTextColor(getResources().getColor(R.color.vi));
            }
        });

        getUIModule().setViewInertOnClickListener(R.id.dog_weight_layout, new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                ChoicePetWeightWindow choicePetWeightWindow = new ChoicePetWeightWindow(getActivity());
                choicePetWeightWindow.setOnChoiceWeightListener(new ChoicePetWeightWindow.OnChoiceWeightListener() {
                    @Override
                    public void onChoice(ChoicePetWeightWindow window, int weight, String weightStr) {
                        // Stores the numeric weight for the request and shows the picker's label;
                        // that label is later passed as display text to the result screen.
                        mDefaultDogWeight = weight;
                        mDogWeightTextView.setText(weightStr);
                    }
                });
                // The picker is anchored to the title bar and given the last picked weight, which
                // is 0 before any pick.
                choicePetWeightWindow.show(mTitleBar, mDefaultDogWeight);
            }
        });

        getUIModule().setViewInertOnClickListener(R.id.dog_age_layout, new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                ChoicePetAgeWindow choiceAgeWindow = new ChoicePetAgeWindow(getActivity());
                choiceAgeWindow.setOnChoiceBirthMonthListener(new ChoicePetAgeWindow.OnChoiceBirthMonthListener() {
                    @Override
                    public void onChoice(ChoicePetAgeWindow choiceBirthMonthWindow, int age, String ageStr) {
                        // Dog and cat ages have separate pickers and separate stored values, so
                        // choosing one never changes the other.
                        mDogAgeTextView.setText(ageStr);
                        mDefaultDogMonth = age;

                    }

                });
                choiceAgeWindow.show(mTitleBar, mDefaultDogMonth);
            }
        });

        getUIModule().setViewInertOnClickListener(R.id.cat_age_layout, new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                ChoicePetAgeWindow choiceAgeWindow = new ChoicePetAgeWindow(getActivity());
                choiceAgeWindow.setOnChoiceBirthMonthListener(new ChoicePetAgeWindow.OnChoiceBirthMonthListener() {
                    @Override
                    public void onChoice(ChoicePetAgeWindow choiceBirthMonthWindow, int age, String ageStr) {
                        mCatAgeTextView.setText(ageStr);
                        mDefaultCatMonth = age;

                    }

                });
                choiceAgeWindow.show(mTitleBar, mDefaultCatMonth);
            }
        });

        mDoneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // For a dog, weight is checked before age, so with both missing only the weight
                // toast shows; a cat needs only its age.
                if (mPetType == PET_TYPE_DOG) {
                    if (mDefaultDogWeight == 0) {
                        ToastUtils.show(getContext(), "请选择狗狗体型");
                        return;
                    } else if (mDefaultDogMonth == 0) {
                        ToastUtils.show(getContext(), "请选择狗狗年龄");
                        return;
                    }
                } else if (mPetType == PET_TYPE_CAT) {
                    if (mDefaultCatMonth == 0) {
                        ToastUtils.show(getContext(), "请选择猫猫年龄");
                        return;
                    }
                }
                // The month argument follows the selected tab: on the cat tab with a cat age of
                // 24, 24 is sent whatever the dog age is. The weight argument is the dog weight
                // for either type, and 0 if it was never picked.
                mLastController = PetController.getInstance().ageConvert(getContext(), mPetType, mDefaultDogWeight, mPetType == PET_TYPE_DOG ? mDefaultDogMonth : mDefaultCatMonth, new Listener<AgeConvertBean>() {

                    @Override
                    public void onStart(Controller controller) {
                        // The dialog is built in onStart, and its dismiss listener is the only
                        // place where mLastController is cleared.
                        mMaterialDialog = new MaterialDialog.Builder(getActivity()).content("正在处理中,请稍候...").dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Dismissing the dialog drops the request's listener and the stored
                                // controller. This happens on success, on error, or when the user
                                // closes it, so a closed request opens no result later.
                                if (mLastController != null) {
                                    mLastController.setListener(null);
                                    mLastController = null;
                                }
                            }
                        }).progress(true, 0).show();
                    }

                    @Override
                    public void onNext(Controller controller, AgeConvertBean result, Object... otherResults) {
                        // Closing the dialog also triggers its dismiss listener, which detaches
                        // the controller.
                        if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
                            mMaterialDialog.dismiss();
                        }

                        // A null result closes the dialog and does nothing else. The labels passed
                        // on are the picker texts shown on screen, not the numeric picks.
                        if (result != null) {
                            if (mPetType == PET_TYPE_DOG) {
                                AgeConvertResultActivity.launch(getActivity(), mPetType, mDogAgeTextView.getText().toString(), mDogWeightTextView.getText().toString(), result);
                            } else if (mPetType == PET_TYPE_CAT) {
                                AgeConvertResultActivity.launch(getActivity(), mPetType, mCatAgeTextView.getText().toString(), result);
                            }
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
                            mMaterialDialog.dismiss();
                        }
                        // The exception's detail text becomes the toast message.
                        ToastUtils.show(getContext(), exception.getDetail());
                    }
                });
            }
        });

    }

    /**
     * The back arrow finishes the activity, and the right-hand title view is hidden.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView("年龄转换");
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }
}
