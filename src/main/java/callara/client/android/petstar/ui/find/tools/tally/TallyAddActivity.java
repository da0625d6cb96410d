/*
 * Collects one bookkeeping entry and submits it through TallyController: an amount typed on a
 * calculator view, a category picked from a grid, a date, a note and an optional image. The
 * calculator's done callback turns the amount into hundredths and checks it. commitData then
 * requires a selected category, and addTally sends everything and returns RESULT_OK to the caller
 * on success. Listeners for the note, date, image and calculator window set the shared mHasEdit
 * flag, which onBackPressed reads to decide whether to ask before leaving. getDateString also sets
 * mCurrentTimeMills, the time sent with the entry, so the shown date and the submitted time stay
 * in step.
 */
package callara.client.android.petstar.ui.find.tools.tally;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.FrescoUtils;
import callara.client.android.library.bean.TallyCategoryBean;
import callara.client.android.library.controller.TallyController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.CalculateController;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.PickerModule;
import callara.client.android.petstar.ui.ShowImagesActivity;
import callara.client.android.petstar.ui.publicview.ChoiceDayWindow;
import callara.client.android.petstar.ui.publicview.OnClickListener;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.calculator.view.CalculatorView;
import callara.client.android.uilibrary.dialog.DialogUtils;
import callara.client.android.uilibrary.dialog.ui.DialogAction;
import callara.client.android.uilibrary.dialog.ui.MaterialDialog;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ClientException;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TallyAddActivity extends PetstarActivity {
    /**
     * Used to open ShowImagesActivity on the chosen image; onActivityResult matches it to learn
     * whether the image was removed.
     */
    private static final int REQUEST_CODE_EDIT_IMAGES = 30617;

    private CalculateController mCalculateController;
    private TitleBar mTitleBar;
    private CalculatorView mCalculatorView;
    private TextView mCalculatorWindow;
    private TallyNoteDialog mTallyNoteDialog;
    private TextView mNoteText;
    private SimpleDraweeView mCameraIcon;
    private TallyTypeAdapter mAdapter;
    /**
     * Set to true by a saved non-empty note, a chosen date, a picked image or any calculator
     * window change, and never reset to false; onBackPressed reads it.
     */
    private boolean mHasEdit = false;
    private TextView mDateText;

    /**
     * The chosen date. initView sets it from the current time, and the saved state and the date
     * picker may overwrite it.
     */
    private int mCurrentYear;
    private int mCurrentMonth;
    private int mCurrentDay;

    /**
     * Null means no image is attached. setTallyNoteDefault clears it, setTallyNoteImgView sets it
     * only for a non-empty Uri, and addTally sends its string form, or "" when it is null.
     */
    private Uri mImageUri;

    /**
     * Written only as a side effect of getDateString, so it follows the date that was last
     * formatted; it is sent as the entry's time.
     */
    private long mCurrentTimeMills;
    private RecyclerView mTallyTypeList;
    private View mCalculatorLayout;

    /**
     * The request code comes from TallyMainActivity, and on a successful add this activity answers
     * with RESULT_OK.
     */
    public static void launchForResult(Activity activity) {
        Intent intent = new Intent(activity,TallyAddActivity.class);
        activity.startActivityForResult(intent, TallyMainActivity.REQUEST_CODE_ADD);
    }

    /**
     * bindData picks an icon by row position, not by category id, so these fourteen icons go to
     * the first fourteen rows in list order.
     */
    private int[] category_icon_resId = new int[]{
            R.drawable.tally_category_icon_1,
            R.drawable.tally_category_icon_2,
            R.drawable.tally_category_icon_3,
            R.drawable.tally_category_icon_4,
            R.drawable.tally_category_icon_5,
            R.drawable.tally_category_icon_6,
            R.drawable.tally_category_icon_7,
            R.drawable.tally_category_icon_8,
            R.drawable.tally_category_icon_9,
            R.drawable.tally_category_icon_10,
            R.drawable.tally_category_icon_11,
            R.drawable.tally_category_icon_12,
            R.drawable.tally_category_icon_13,
            R.drawable.tally_category_icon_14,
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView runs before the restore below, so the saved values replace the current-date
        // defaults that initView set, and mCalculateController and mAdapter already exist when the
        // restore uses them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tally_add);
        initTitleBar();
        initView();
        if (savedInstanceState != null) {
            // 恢复选取的照片地址
            String imageFile = savedInstanceState.getString("mPhotoFilePath", "");
            // A saved empty string parses to a non-null Uri with empty text; the check after this
            // block treats it as no image.
            mImageUri = Uri.parse(imageFile);

            // 恢复选取的日期
            mCurrentYear = savedInstanceState.getInt("mCurrentYear",mCurrentYear);
            mCurrentMonth = savedInstanceState.getInt("mCurrentMonth",mCurrentMonth);
            mCurrentDay = savedInstanceState.getInt("mCurrentDay",mCurrentDay);

            // 恢复输入的金额和备注
            String value = savedInstanceState.getString("windowValue","0.00");
            mCalculatorWindow.setText(value);
            // Double.valueOf throws on text that is not a number, so the saved window text has to
            // stay numeric. The default "0.00" parses.
            mCalculateController.setInitialValue(Double.valueOf(value));

            String note = savedInstanceState.getString("note","");
            mNoteText.setText(note);

            // 恢复选择类型
            mAdapter.mSelectTallyCategoryBean = (TallyCategoryBean)savedInstanceState.getSerializable("type");
        }
        // 恢复底部图标显示
        if (mImageUri != null && !TextUtils.isEmpty(mImageUri.toString())) {
            setTallyNoteImgView(mImageUri);
        } else {
            setTallyNoteDefault();
        }
        // 恢复日期的显示
        if (mCurrentYear != 0) {
            String dateString = getDateString(mCurrentYear, mCurrentMonth, mCurrentDay);
            mDateText.setText(dateString);
        }

    }

    @Override
    protected void onPostCreate() {
        // The categories load here, after onCreate has built mAdapter, which the load callback
        // writes into.
        super.onPostCreate();
        //加载分类列表
        loadData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match the ones read in onCreate. No image is stored as "", which onCreate turns
        // back into the default icon.
        outState.putString("mPhotoFilePath", mImageUri == null ? "" : mImageUri.toString());

        outState.putInt("mCurrentYear",mCurrentYear);
        outState.putSerializable("mCurrentMonth",mCurrentMonth);
        outState.putInt("mCurrentDay",mCurrentDay);

        // The window text is saved as it is, and onCreate parses it back with Double.valueOf.
        outState.putString("windowValue",mCalculatorWindow.getText().toString());
        outState.putString("note",mNoteText.getText().toString());

        // The category is stored only when one is selected; on restore a missing key gives null,
        // which means no selection.
        if(mAdapter!=null && mAdapter.mSelectTallyCategoryBean!=null) {
            outState.putSerializable("type", mAdapter.mSelectTallyCategoryBean);
        }
    }



    private void loadData() {
        // update copies the returned LinkedList into the adapter's own ArrayList before it redraws
        // the grid.
        TallyController.getInstance().getAllCategory(new Listener<LinkedList<TallyCategoryBean>>() {
            @Override
            public void onNext(Controller controller, LinkedList<TallyCategoryBean> data, Object... args) {
                super.onNext(controller, data, args);
                mAdapter.update(data);
            }
        });
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1365));
        // The title bar's back view goes through onBackPressed, so it gets the same confirmation
        // as the system back key.
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        //编辑过的则提示,如果没有编辑过则退出页面
        if(mHasEdit){
            DialogUtils.getInstance().showTwoButtonDialog(getActivity(),
                    PetStringUtil.getString(R.string.pet_text_1201),
                    PetStringUtil.getString(R.string.pet_text_136),
                    PetStringUtil.getString(R.string.pet_text_802),
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            finish();
                        }
                    },null);
        }else{
            super.onBackPressed();
        }
    }

    private void initView() {
        // Views are looked up first, then listeners are attached, the grid adapter is created, the
        // date defaults are set, and last the calculator controller is built.
        mCalculatorLayout = findViewById(R.id.calculator_layout);
        mCalculatorView = (CalculatorView) findViewById(R.id.calculator);
        mCalculatorWindow = (TextView) findViewById(R.id.calculator_window);

        mTallyNoteDialog = new TallyNoteDialog(getActivity(), R.style.Dialog);

        mNoteText = (TextView) findViewById(R.id.note_text);

        mNoteText.setOnClickListener(mShowTallyNoteDialogListener);
        findViewById(R.id.note_icon).setOnClickListener(mShowTallyNoteDialogListener);

        mDateText = (TextView) findViewById(R.id.date_text);

        mDateText.setOnClickListener(mChooseDateListener);
        findViewById(R.id.date_icon).setOnClickListener(mChooseDateListener);
        
        /*
        * 选取照片
        * */
        mCameraIcon = (SimpleDraweeView) findViewById(R.id.camera_icon);

        // Clears mImageUri and shows the camera placeholder, so the page starts with no image.
        setTallyNoteDefault();
        /*
        * 选择记账类型列表
        * */
        mTallyTypeList = (RecyclerView) findViewById(R.id.tally_type_list);
        // The category grid has five columns.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
        mTallyTypeList.setLayoutManager(layoutManager);
        mAdapter = new TallyTypeAdapter();
        mTallyTypeList.setAdapter(mAdapter);
        /*
        * 记账日期
        * */
        mCurrentYear = TimeUtils.getYear(System.currentTimeMillis());
        mCurrentMonth = TimeUtils.getMonth(System.currentTimeMillis());
        mCurrentDay = TimeUtils.getDay(System.currentTimeMillis());
        // Besides the label, this sets mCurrentTimeMills; without it the field would keep its
        // default 0 until a date is chosen.
        String dateString = getDateString(mCurrentYear, mCurrentMonth, mCurrentDay);
        mDateText.setText(dateString);


        mTallyNoteDialog.setOnNoteListener(new TallyNoteDialog.OnNoteListener() {
            @Override
            public void onNoteSave(String note) {
                // The shown note is filtered, but the edit flag checks the raw text, so saving an
                // empty note does not count as an edit.
                mNoteText.setText(StringUtils.filterSpace(note));
                if(!TextUtils.isEmpty(note)){
                    mHasEdit = true;
                }
            }
        });

        mCameraIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClickNotFast(View v) {
                // With no image, tapping opens the camera-or-album sheet; with an image, it opens
                // that single image in ShowImagesActivity, whose result onActivityResult handles.
                if (mImageUri == null) {
                    showChoiceImagesActionMenu();
                } else {
                    String[] uris = new String[1];
                    uris[0] = mImageUri.toString();
                    ShowImagesActivity.launchToEdit(getActivity(), REQUEST_CODE_EDIT_IMAGES,
                            uris, 0);
                }
            }
        });
        //获取输入的金额
        mCalculateController = new CalculateController(mCalculatorView, mCalculatorWindow);
        mCalculateController.setOnCalculateListener(new CalculateController.OnCalculateListener() {
            @Override
            public void onCalculateDone(String result) {
                // An empty result is treated the same as a zero amount.
                if (TextUtils.isEmpty(result)) {
                    showZeroMoneyToast();
                } else {
                    // The amount is sent in hundredths as a long. For example, "12.34" gives
                    // 1234.0 and then 1234. Rounding to the nearest hundredth keeps "0.29"
                    // (28.999... in binary) at 29, and "0.004" becomes 0 and gets the
                    // zero-amount toast.
                    double unroundedMoney = Double.valueOf(result) * 100;
                    long money = Math.round(unroundedMoney);
                    if (money == 0) {
                        showZeroMoneyToast();
                    } else if (money < 0) {
                        showLessThanZeroMoneyToast();
                    } else {
                        commitData(money);
                    }
                }
            }

            @Override
            public void onWindowChanged(String text) {
               //内容变化为编辑过。提示是否退出页面
                mHasEdit = true;
            }
        });

        // 纵向快速滑动列表时显示或隐藏计算器
        mTallyTypeList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The tracker is obtained on the first event of a gesture and recycled at
                // ACTION_UP, so each gesture starts fresh.
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                }
                if (mVelocityTracker != null) {
                    mVelocityTracker.addMovement(event);
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mVelocityTracker != null) {
                            // Velocities are in pixels per second and capped at 8000.
                            mVelocityTracker.computeCurrentVelocity(1000, 8000);
                            float xVelocity = mVelocityTracker.getXVelocity();
                            float yVelocity = mVelocityTracker.getYVelocity();
                            final float moveSlop = 1000f;
                            // Only mostly vertical flings over 1000 px/s count. For example, x 200
                            // and y -1500 hides the calculator, and x 900 and y 600 does nothing.
                            if (Math.abs(xVelocity) < Math.abs(yVelocity)) {
                                if (Math.abs(yVelocity) > moveSlop) {
                                    if (yVelocity > 0) {
                                        showCalculator();
                                    } else {
                                        hideCalculator();
                                    }
                                }
                            }
                        }
                        clearVelocityTracker();
                        break;
                }
                return false;
            }
        });

        mCalculatorWindow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                showCalculator();
            }
        });
    }


    private void showCalculator() {
        // A translationY of 0 returns the calculator layout to its laid-out place over 200 ms.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mCalculatorLayout, "translationY", 0.0f);
        objectAnimator.setDuration(200).start();
        objectAnimator.setInterpolator(new LinearInterpolator());
    }

    private void hideCalculator() {
        // Slides the layout down by 212 dp, converted to pixels, which moves it mostly out of
        // view.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mCalculatorLayout, "translationY", ScreenUtils.dp2px(getContext(),212));
        objectAnimator.setDuration(200).start();
        objectAnimator.setInterpolator(new LinearInterpolator());
    }

    /**
     * Shared by the grid's touch listener and clearVelocityTracker; it is null between gestures.
     */
    VelocityTracker mVelocityTracker;

    private void clearVelocityTracker() {
        if (mVelocityTracker != null) {
            // Returns the tracker to the system pool, and setting it to null makes the next touch
            // obtain a new one.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        System.gc();
    }

    /**
     * 列表最底部是否低于计算器
     */
    private boolean isListBottomUnderThanCalculator() {
        int lastItemIndex = mTallyTypeList.getChildCount();
        View lastItemView = mTallyTypeList.getChildAt(lastItemIndex - 1);
        int listBottom = lastItemView.getBottom() + mTallyTypeList.getTop();
        int calculatorTop = mCalculatorView.getTop();
        if (calculatorTop < listBottom) {
            return true;
        } else {
            return false;
        }
    }

    private void showZeroMoneyToast() {
        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1213));
    }

    private void showLessThanZeroMoneyToast() {
        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_763));
    }

    private void commitData(long money) {
        // Without a category nothing is sent and only a toast appears. The amount has already
        // passed the zero and negative checks before this call.
        if (mAdapter.mSelectTallyCategoryBean == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_370));
        } else {
            //提交数据
            addTally(money, mImageUri == null ? "" : mImageUri.toString());
        }
    }

    private void addTally(long money, String path) {
        String note = mNoteText.getText().toString();
        // The amount is in hundredths. The note is filtered the same way as the text shown on
        // screen, and the image path is the Uri string or "".
        TallyController.getInstance().addTally(mCurrentTimeMills, mAdapter.mSelectTallyCategoryBean,
                money, StringUtils.filterSpace(note), path, new Listener<Boolean>() {
                    @Override
                    public void onStart(Controller controller) {
                        super.onStart(controller);
                        // A progress dialog is shown only if no dialog is showing yet.
                        if (!DialogUtils.getInstance().isDialogShowing(getActivity())) {
                            DialogUtils.getInstance().showProgressDialog(getActivity(), PetStringUtil.getString(R.string.pet_text_16), false);
                        }
                    }

                    @Override
                    public void onNext(Controller controller, Boolean data, Object... args) {
                        super.onNext(controller, data, args);
                        DialogUtils.getInstance().dismissDialog(getActivity());
                        // The activity returns its own launching intent with RESULT_OK, which
                        // tells the caller an entry was added.
                        Intent intent = getIntent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(Controller executor, ClientException ex) {
                        super.onError(executor, ex);
                        DialogUtils.getInstance().dismissDialog(getActivity());
                        // On failure the page stays open, so the user can retry.
                        ToastUtils.show(getContext(), ex.getDetail());
                    }
                });
    }

    private void showChoiceImagesActionMenu() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(
                        PetStringUtil.getString(R.string.pet_text_36),
                        PetStringUtil.getString(R.string.pet_text_614))
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Index 0 is the first title (camera capture) and index 1 is the second
                        // (the picker module's chooser).
                        if (index == 0) {
                            PickerModule pickerModule = getPickerModule();
                            File photoFile = null;
                            if (pickerModule != null) {
                                // The capture needs an output file from the picker module; without
                                // a module or a file, an error toast is shown instead.
                                photoFile = pickerModule.makeLastCameraOutputFile();
                            }
                            if(null != photoFile) {
                                Intent intent = IntentUtils.photoCapture(photoFile.getAbsolutePath());
                                // Checks that some app can handle the capture intent before
                                // starting it; otherwise a long toast is shown.
                                if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                                    // The capture's result is not handled in this class's
                                    // onActivityResult but by the picker module.
                                    startActivityForResult(intent, PickerModule.REQUEST_CODE_SYSTEM_CAMERA);
                                } else {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_788), Toast.LENGTH_LONG);
                                }
                            }else{
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_691));
                            }
                        } else if (index == 1) {
                            getPickerModule().launchPickerForResult();
                        }
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }
                }).show();
    }

    /**
     * Returns "year-month-day" with no zero padding and sets mCurrentTimeMills for that date,
     * never below 1. If the date is in the current year and month and is the current day or the
     * day before, a resource string replaces the numbers.
     */
    private String getDateString(int year, int month, int day) {
        int nowYear = TimeUtils.getYear(System.currentTimeMillis());
        int nowMonth = TimeUtils.getMonth(System.currentTimeMillis());
        int nowDay = TimeUtils.getDay(System.currentTimeMillis());
        String dateString = year + "-" + month + "-" + day;
        mCurrentTimeMills = Math.max(1,TimeUtils.getMillsFromDate(year, month, day));
        // On the first of a month the day before is in another month, so it keeps the numeric
        // form; for example, day 7 when nowDay is 8 gets resource pet_text_10.
        if (nowYear == year && nowMonth == month) {
            if (day == nowDay) {
                dateString = PetStringUtil.getString(R.string.pet_text_624);
            } else if (day == nowDay - 1) {
                dateString = PetStringUtil.getString(R.string.pet_text_10);
            }
        }

        return dateString;
    }

    private View.OnClickListener mChooseDateListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            // The picker is built with 2100 and 1970 as its year bounds.
            ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(
                    getActivity(),
                    PetStringUtil.getString(R.string.pet_text_873), 2100, 1970);
            choiceDayWindow
                    .setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {

                        @Override
                        public void onChoice(ChoiceDayWindow choiceDayWindow, int year, int month, int day) {
                            mCurrentYear = year;
                            mCurrentMonth = month;
                            mCurrentDay = day;
                            // Reformatting here also moves mCurrentTimeMills to the chosen date.
                            String dateString = getDateString(mCurrentYear, mCurrentMonth, mCurrentDay);
                            mDateText.setText(dateString);
                            mHasEdit = true;
                        }
                    });
            // The picker is anchored to the title bar and opens on the current choice.
            choiceDayWindow.show(mTitleBar, mCurrentYear, mCurrentMonth, mCurrentDay);
        }
    };

    private View.OnClickListener mShowTallyNoteDialogListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            // The guard keeps a second tap from reopening the dialog. The dialog is filled with
            // the note currently shown.
            if (!mTallyNoteDialog.isShowing()) {
                mTallyNoteDialog.show(mNoteText.getText().toString());
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the image-edit result is handled here. An empty or missing "uris" array means the
        // image was removed, so the placeholder is shown again; a non-empty array leaves the
        // current image as it is.
        if (requestCode == REQUEST_CODE_EDIT_IMAGES) {
            if (resultCode == Activity.RESULT_OK) {
                String[] uris = data.getStringArrayExtra("uris");
                if (uris == null || uris.length == 0) {
                    setTallyNoteDefault();
                }
            }
        }
    }

    @Override
    public void onChoiceImage(Uri imageUri) {
        // Shows the chosen image and marks the page edited, so leaving asks for confirmation.
        setTallyNoteImgView(imageUri);
        mHasEdit = true;
    }

    public void setTallyNoteImgView(Uri imageUri) {
        // A null or empty Uri is ignored, and any earlier image stays.
        if (imageUri != null && !TextUtils.isEmpty(imageUri.toString())) {
            mImageUri = imageUri;
            mCameraIcon.setImageURI(imageUri);
        }
    }

    public void setTallyNoteDefault() {
        mImageUri = null;
        // The placeholder is loaded through the same image view as real photos, using a resource
        // Uri.
        mCameraIcon.setImageURI(FrescoUtils.getUriFromRes(R.drawable.tally_camera_icon));
    }

    /**
     * Holds the category rows and the current selection for the five-column grid.
     */
    class TallyTypeAdapter extends RecyclerView.Adapter<TallyTypeAdapter.TallyItemViewHolder> {

        List<TallyCategoryBean> tallyCategoryBeans = new ArrayList<>();
        /**
         * Null until a row is tapped or the state is restored; commitData, addTally and
         * onSaveInstanceState read it.
         */
        public TallyCategoryBean mSelectTallyCategoryBean;

        /**
         * Copies the list so later changes to the caller's list do not affect the rows; null gives
         * an empty grid.
         */
        public void update(List<TallyCategoryBean> list) {
            List<TallyCategoryBean> newList = null;
            if (list != null) {
                newList = new ArrayList<>(list);
            } else {
                newList = new ArrayList<>();
            }
            tallyCategoryBeans = newList;
            notifyDataSetChanged();
        }

        /**
         * Builds a new list with the category appended and swaps it in.
         */
        public void addCategory(TallyCategoryBean tallyCategoryBean) {
            List<TallyCategoryBean> newList = null;
            if (tallyCategoryBeans != null) {
                newList = new ArrayList<>(tallyCategoryBeans);
            } else {
                newList = new ArrayList<>();
            }
            newList.add(tallyCategoryBean);
            tallyCategoryBeans = newList;
            notifyDataSetChanged();
        }

        @Override
        public TallyItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TallyItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tally_category_item, parent, false));
        }

        @Override
        public void onBindViewHolder(TallyItemViewHolder holder, int position) {
            // The position must be below the number of icons in category_icon_resId, because
            // bindData indexes that array with it.
            TallyCategoryBean tallyCategoryBean = tallyCategoryBeans.get(position);
            holder.bindData(tallyCategoryBean, position);
        }

        @Override
        public int getItemCount() {
            return tallyCategoryBeans.size();
        }

        public class TallyItemViewHolder extends RecyclerView.ViewHolder {

            private TextView name;
            private SimpleDraweeView icon;
            TallyCategoryBean tallyCategoryBean;
            private View iconBg;

            public TallyItemViewHolder(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.name);
                icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
                iconBg = itemView.findViewById(R.id.icon_bg);
                // A click stores the bean last bound to this holder and redraws every row, so the
                // old highlight clears and the new one appears.
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClickNotFast(View v) {
                        mSelectTallyCategoryBean = tallyCategoryBean;
                        notifyDataSetChanged();
                    }
                });
            }

            public void bindData(TallyCategoryBean tallyCategoryBean, int position) {
                this.tallyCategoryBean = tallyCategoryBean;
                name.setText(this.tallyCategoryBean.name);
                // Matching by id, not by reference, lets a deserialized restored bean still select
                // its row.
                boolean select = mSelectTallyCategoryBean != null && mSelectTallyCategoryBean.id== this.tallyCategoryBean.id;
                Drawable background = null;
                if (select) {
                    background = getContext().getResources().getDrawable(R.drawable.event_center);
                }
                // A null background clears the highlight on recycled views that are no longer
                // selected.
                iconBg.setBackgroundDrawable(background);
                icon.setImageResource(category_icon_resId[position]);
            }
        }
    }


}
