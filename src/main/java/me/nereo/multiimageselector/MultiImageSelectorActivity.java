/*
 * Lets the user pick images from a grid fragment, tracks the picks in mResultList, and hands them
 * back to the caller as file URI strings under EXTRA_RESULT. The static launch helpers fill in the
 * intent extras for single, multi or share use. onCreate reads those extras, turns any preselected
 * strings into Image objects, and passes the limit, the mode and the starting selection to
 * MultiImageSelectorFragment. The fragment's callbacks then add, remove or replace entries and
 * refresh the title-bar counter. The done button, a single pick, a camera shot or a returned
 * prettify result builds the result intent and finishes.
 */
package me.nereo.multiimageselector;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.library.entity.Image;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.ui.publicview.OnClickListener;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.utils.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import dravidor.tools.client.android.R;

/**
 * 多图选择
 */
public class MultiImageSelectorActivity extends PetstarActivity implements MultiImageSelectorFragment.Callback {

    /**
     * Request codes that onActivityResult matches against; neither is started from this class.
     */
    private static final int REQUEST_CODE_PHOTO_CROP = 3001;

    private static final int REQUEST_CODE_PHOTO_PRETTIFY = 3002;

    /** Max select count，int，default 9 */
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    /** Select mode，{@link #MODE_MULTI} by default，int */
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    /** Default image list，List<String> */
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    /** Select result，List<String> */
    public static final String EXTRA_RESULT = "select_result";

    /**
     * In single mode the title bar's right view is hidden, and a pick returns at once instead of
     * waiting for the done button.
     */
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    private TitleBar mTitleBar;

    /**
     * Read from EXTRA_SELECT_COUNT, defaulting to 9; it is only shown in the "完成(n/max)" label
     * here.
     */
    private int mMaxSelectCount;
    private int mMode;

    /**
     * Set only from the "isCropAndPrettify" extra, which only launchSingleForResult can make true.
     */
    private boolean isCropAndPrettify;
    /**
     * Ordered selection shared by every callback; the contains() checks before each add keep
     * entries unique under Image's equals.
     */
    private final ArrayList<Image> mResultList = new ArrayList<Image>();

    /** @param isCropAndPrettify : 是否裁剪美化图片 */
    public static void launchSingleForResult(Activity activity, boolean isCropAndPrettify, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class)
                .putExtra("isCropAndPrettify", isCropAndPrettify);
        // Single use always caps the selection at one image.
        intent.putExtra(EXTRA_SELECT_COUNT, 1);
        intent.putExtra(EXTRA_SELECT_MODE, MODE_SINGLE);
        activity.startActivityForResult(intent, requestCode);
    }

    /** @param selected : 默认选中的图片 */
    public static void launchMultiForResult(Activity activity, int maxSelectCount, ArrayList<String> selected,
            int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class)
                .putExtra("isCropAndPrettify", false);
        // Clamps the limit to at least one, so a request for 0 or -3 becomes 1.
        intent.putExtra(EXTRA_SELECT_COUNT, Math.max(1, maxSelectCount));
        intent.putExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        // With a null list the extra is left out, and onCreate skips the preselection step.
        if (selected != null) {
            intent.putStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST, selected);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void launchToShareForResult(Activity activity, int requestCode, Bundle params) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(EXTRA_SELECT_COUNT, 1);
        intent.putExtra(EXTRA_SELECT_MODE, MODE_SINGLE);
        // The "action" value "share" is what isShareAction looks for; this launch sets no crop
        // flag, so it reads as false.
        intent.putExtra("action", "share");
        intent.putExtra("params", params);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide the titleBar and image_grid views used below.
        setContentView(R.layout.activity_default);

        // 初始化标题栏
        initTitleBar();

        // 获取相关参数
        Intent intent = getIntent();
        isCropAndPrettify = intent.getBooleanExtra("isCropAndPrettify", false);
        // Falls back to 9 when the caller set no limit.
        mMaxSelectCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
        mMode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        // Preselected images are honoured only in multi mode; single and share launches ignore
        // them.
        if (mMode == MODE_MULTI && intent.hasExtra(EXTRA_DEFAULT_SELECTED_LIST)) {
            ArrayList<String> resultList = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
            mResultList.clear();
            for (String uri : resultList) {
                // Each string is encoded and parsed through UriUtils to get a file path;
                // File.lastModified gives 0 when the file does not exist, and the thumb is left
                // null.
                File file = new File(UriUtils.parseUri(Uri.encode(uri)).getPath());
                Image image = new Image(file.getAbsolutePath(), null, file.getName(), file.lastModified());
                if (!mResultList.contains(image)) mResultList.add(image);
            }
        }

        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_SELECT_COUNT, mMaxSelectCount);
        bundle.putInt(EXTRA_SELECT_MODE, mMode);
        // Passed as an Image array under "default_result" so the fragment can show the starting
        // selection as checked.
        bundle.putSerializable("default_result", mResultList.toArray(new Image[0]));
        // Runs on every onCreate and replaces whatever fragment sits in image_grid;
        // commitAllowingStateLoss lets the commit go through even after state has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.image_grid
                        , Fragment.instantiate(this, MultiImageSelectorFragment.class.getName(), bundle))
                .commitAllowingStateLoss();

        // Sets the first label, for example "完成(2/9)" for two preselected images with the default
        // limit.
        refreshSubmitButtonStatus();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Drops the selection when the activity releases its resources.
        mResultList.clear();
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView("选择图片");

        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Back returns RESULT_CANCELED with no data intent.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View view) {
                done();
            }
        });
    }

    /**
     * In multi mode the right view shows the count against the limit, using the solid style when
     * something is picked and the faded style at zero; in single mode it is hidden.
     */
    public void refreshSubmitButtonStatus() {
        if (mMode == MODE_MULTI) {
            if (mResultList != null && !mResultList.isEmpty()) {
                mTitleBar.setRightViewBackground(R.drawable.corners_507daf_bg);
                mTitleBar.setRightView("完成(" + mResultList.size() + "/" + mMaxSelectCount + ")");
                mTitleBar.setRightViewTextColor(getResources().getColor(R.color.white));
            } else {
                mTitleBar.setRightViewBackground(R.drawable.corners_99507daf_bg);
                mTitleBar.setRightView("完成(0/" + mMaxSelectCount + ")");
                mTitleBar.setRightViewTextColor(getResources().getColor(R.color.c99ffffff));
            }
        } else { // mMode == MODE_SINGLE
            mTitleBar.setRightViewBackground(0);
            mTitleBar.setRightViewIsGone();
        }
    }

    @Override
    public void onSingleImageSelected(Image image) {
        if (image != null) {
            if (!isShareAction()) {
                if (isCropAndPrettify) {
                    Uri sourceUri = Uri.fromFile(new File(image.path));
                    String thumbPath = image.thumb;
                    if (!TextUtils.isEmpty(thumbPath)) {
                        Uri outputUri = Uri.fromFile(new File(thumbPath));
                    }
                }
                // 返回选择的图片
                else {
                    // Keeps a repeated pick from being listed twice.
                    if (!mResultList.contains(image)) {
                        mResultList.add(image);
                    }

                    Intent data = new Intent();
                    ArrayList<String> resultList = new ArrayList<>();
                    for (Image img : mResultList) {
                        Uri uri = Uri.fromFile(new File(img.path));
                        resultList.add(uri.toString());
                    }
                    data.putStringArrayListExtra(EXTRA_RESULT, resultList);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            } else {
                Uri sourceUri = Uri.fromFile(new File(image.path));
                String thumbPath = image.thumb;
                if (!TextUtils.isEmpty(thumbPath)) {
                    Uri outputUri = Uri.fromFile(new File(thumbPath));
                }
            }
        }
    }

    @Override
    public void onImageSelected(Image image) {
        if (image != null) {
            if (!mResultList.contains(image)) {
                mResultList.add(image);
            }
            refreshSubmitButtonStatus();
        }
    }

    @Override
    public void onImageUnselected(Image image) {
        if (image != null) {
            // Removal uses equals; an image not in the list leaves it unchanged but still
            // refreshes the label.
            mResultList.remove(image);
            refreshSubmitButtonStatus();
        }
    }

    @Override
    public void onCameraShot(Uri uri) {
        // 返回图片调用者
        if (uri != null && !isShareAction() && !isCropAndPrettify) {
            // Turns the camera URI into an Image the same way onCreate handles preselected
            // strings.
            File file = new File(UriUtils.parseUri(Uri.encode(uri.toString())).getPath());
            Image image = new Image(file.getAbsolutePath(), null, file.getName(), file.lastModified());
            if (!mResultList.contains(image)) {
                mResultList.add(image);
            }

            Intent data = new Intent();
            ArrayList<String> resultList = new ArrayList<>();
            for (Image img : mResultList) {
                Uri resultUri = Uri.fromFile(new File(img.path));
                resultList.add(resultUri.toString());
            }
            data.putStringArrayListExtra(EXTRA_RESULT, resultList);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onDone(List<Image> images, boolean isDone) {
        mResultList.clear();
        if (images != null && !images.isEmpty()) {
            mResultList.addAll(images);
        }

        if (isDone) {
            done();
        }
    }

    private void done() {
        // Does nothing when the selection is empty, so the button has no effect at "完成(0/max)".
        if (mResultList != null && mResultList.size() > 0) {
            if (!isShareAction()) {
                if (isCropAndPrettify) { // 选择完成，美化
                    Image image = mResultList.get(0);
                    Uri sourceUri = Uri.fromFile(new File(image.path));
                    String thumbPath = image.thumb;
                    if (!TextUtils.isEmpty(thumbPath)) {
                        Uri outputUri = Uri.fromFile(new File(thumbPath));
                    }
                }
                // 返回选择的图片
                else {
                    // Returns every selected image, in selection order, as file URIs with
                    // RESULT_OK.
                    Intent data = new Intent();
                    ArrayList<String> resultList = new ArrayList<>();
                    for (Image img : mResultList) {
                        Uri uri = Uri.fromFile(new File(img.path));
                        resultList.add(uri.toString());
                    }
                    // 返回图片
                    data.putStringArrayListExtra(EXTRA_RESULT, resultList);
                    setResult(RESULT_OK, data);
                    finish();
                }
            } else {
                Image image = mResultList.get(0);
                Uri sourceUri = Uri.fromFile(new File(image.path));
                String thumbPath = image.thumb;
                if (!TextUtils.isEmpty(thumbPath)) {
                    Uri outputUri = Uri.fromFile(new File(thumbPath));
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_PHOTO_CROP && resultCode == RESULT_OK && data != null) {
            // 裁减后的缩略图
            data.getData();
        } else if (requestCode == REQUEST_CODE_PHOTO_PRETTIFY && resultCode == RESULT_OK && data != null) {
            // The returned URI's path is used directly, without the UriUtils parsing used
            // elsewhere.
            File file = new File(data.getData().getPath());
            Image image = new Image(file.getAbsolutePath(), null, file.getName(), file.lastModified());
            if (!mResultList.contains(image)) {
                mResultList.add(image);
            }

            ArrayList<String> resultList = new ArrayList<>();
            for (Image img : mResultList) {
                Uri uri = Uri.fromFile(new File(img.path));
                resultList.add(uri.toString());
            }
            // 返回
            data.putStringArrayListExtra(EXTRA_RESULT, resultList);
            setResult(RESULT_OK, data);
            finish();
        } else if (requestCode == REQUEST_CODE_PHOTO_PRETTIFY && resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

    private boolean isShareAction() {
        // The extra is read from the launch intent on every call; calling equals on the literal
        // also handles a missing extra.
        return "share".equals(getIntent().getStringExtra("action"));
    }
}
