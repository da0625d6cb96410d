/*
 * Shows device photos in a grid grouped by folder and lets the host activity pick one image or
 * several, reporting each change through the Callback interface the activity must implement.
 * onActivityCreated starts an asynchronous photo load whose result fills the folder adapter and
 * the grid adapter, and a footer button opens a lazily built popup to switch folders. In multi
 * mode the selection lives in mResultList, which selectImageFromGrid keeps in step with the grid
 * adapter and the preview button. The preview activity returns its own selection, which
 * onActivityResult replays through the same method. Arguments must be set before the view is
 * created, since onViewCreated reads them without a null check.
 */
package me.nereo.multiimageselector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Image;
import callara.client.android.library.entity.ImageFolder;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.ui.publicview.OnClickListener;
import com.pnikosis.materialishprogress.ProgressWheel;
import callara.client.android.utils.ClientException;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.UriUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.nereo.multiimageselector.adapter.FolderAdapter;
import me.nereo.multiimageselector.adapter.ImageGridAdapter;
import me.nereo.multiimageselector.utils.TimeUtils;

import dravidor.tools.client.android.R;

/**
 * 图片选择Fragment
 *
 */
public class MultiImageSelectorFragment extends PetstarFragment {

    private static final String TAG = "MultiImageSelector";

    /** 最大图片选择次数，int类型 */
    public static final String EXTRA_MAX_SELECT_COUNT = "max_select_count";

    /** 图片选择模式，int类型 */
    public static final String EXTRA_SELECT_MODE = "select_count_mode";

    /** 是否显示相机，boolean类型 */
    public static final String EXTRA_SHOW_CAMERA = "show_camera";

    /** 默认选择集 */
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_result";

    /** 单选 */
    public static final int MODE_SINGLE = 0;
    /** 多选 */
    public static final int MODE_MULTI = 1;

    /**
     * The two request codes only need to differ so onActivityResult can tell a camera result from
     * a preview result.
     */
    private static final int REQUEST_CODE_CAMERA = 0xF100;
    private static final int REQUEST_CODE_PREVIEW = 0xF200;
    /**
     * Upper bound on mResultList in multi mode; selectImageFromGrid refuses a new image once the
     * list size equals it.
     */
    private int mMaxSelectImageCount;
    /**
     * Read from the arguments: MODE_SINGLE reports a tapped image straight to the callback, while
     * MODE_MULTI opens the preview on tap and keeps the choice in mResultList.
     */
    private int mMode;
    private ProgressWheel mProgressWheel;

    private View mPopupAnchorView;
    private TextView mTimeLineText;
    private TextView mCategoryText;

    private Button mPreviewBtn;

    private ImageGridAdapter mImageAdapter;
    private FolderAdapter mFolderAdapter;
    private ListPopupWindow mFolderPopupWindow;

    private Callback mCallback;

    /**
     * Current multi-mode selection in the order it was added; it is handed to the preview activity
     * as both the images to show and the preselected set, and it is cleared in onRelease.
     */
    private final ArrayList<Image> mResultList = new ArrayList<>();
    private GridView mGridView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity is stored as the callback; an activity that does not implement
            // Callback makes attaching fail with a ClassCastException carrying a clearer message.
            mCallback = (Callback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("The Activity must implement MultiImageSelectorFragment.Callback interface...");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_multi_image, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing keys read as 0. Without EXTRA_SELECT_MODE the fragment runs in single mode.
        // Without EXTRA_MAX_SELECT_COUNT, an empty multi-mode list already equals the limit and
        // every selection is refused.
        mMaxSelectImageCount = getArguments().getInt(EXTRA_MAX_SELECT_COUNT);
        mMode = getArguments().getInt(EXTRA_SELECT_MODE);
        if (mMode == MODE_MULTI){
            // The default selection must be serialized as an Image array; it is copied into
            // mResultList only in multi mode, so single mode always starts with an empty list.
            Image[] defaultImages = (Image[]) getArguments().getSerializable(EXTRA_DEFAULT_SELECTED_LIST);
            mResultList.clear();
            if (defaultImages != null && defaultImages.length > 0){
                mResultList.addAll(Arrays.asList(defaultImages));
            }
        }
        mProgressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        mImageAdapter = new ImageGridAdapter(getActivity(), this);
        // Selection markers on grid cells are turned on only in multi mode.
        mImageAdapter.showSelectIndicator(mMode == MODE_MULTI);

        mPopupAnchorView = view.findViewById(R.id.footer);

        mTimeLineText = (TextView) view.findViewById(R.id.timeline_area);
        mTimeLineText.setVisibility(View.GONE);

        mCategoryText = (TextView) view.findViewById(R.id.category_btn);
        mCategoryText.setVisibility(View.INVISIBLE);
        mCategoryText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View view) {
                // 只有显示的时候才进行初始化
                if(mFolderPopupWindow == null) {
                    createPopupFolderList(ScreenUtils.getScreenWidth(getActivity()));
                }

                if (mFolderPopupWindow.isShowing()) {
                    mFolderPopupWindow.dismiss();
                } else {
                    mFolderPopupWindow.show();
                    int index = mFolderAdapter.getSelectIndex();
                    mFolderPopupWindow.getListView().setSelection(index);
                }
            }
        });

        mPreviewBtn = (Button) view.findViewById(R.id.preview);
        if (mMode == MODE_SINGLE){
            mPreviewBtn.setVisibility(View.GONE);
        }
        // The list is final and never null, so only its size matters here. An empty selection
        // starts with a dimmed plain "preview" button, a default one with its count and action.
        if (mResultList == null || mResultList.size()<=0) {
            mPreviewBtn.setTextColor(getResources().getColor(R.color.c99ffffff));
            mPreviewBtn.setText(R.string.preview);
        } else {
            mPreviewBtn.setTextColor(getResources().getColor(R.color.white));
            mPreviewBtn.setText(getResources().getString(R.string.preview) + "(" + mResultList.size() + ")");
            mPreviewBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View view) {
                    PreviewImagesActivity.launchToPositionForResult(MultiImageSelectorFragment.this, mResultList, 0, mResultList, mMaxSelectImageCount, REQUEST_CODE_PREVIEW);
                }
            });
        }

        mGridView = (GridView) view.findViewById(R.id.grid);
        // The date overlay appears only while the grid flings and hides when scrolling stops, so
        // onScroll updates its text only while it is visible.
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
                if (state == SCROLL_STATE_IDLE) {
                    mTimeLineText.setVisibility(View.GONE);
                } else if (state == SCROLL_STATE_FLING) {
                    mTimeLineText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mTimeLineText.getVisibility() == View.VISIBLE) {
                    // Uses the item after the first visible one, clamped to the last item: with 30
                    // items and firstVisibleItem 29, 29 + 1 equals the count so index 29 is used;
                    // with firstVisibleItem 10 it is 11.
                    int index = firstVisibleItem + 1 == view.getAdapter().getCount() ? view.getAdapter().getCount() - 1 : firstVisibleItem + 1;
                    Image image = (Image) view.getAdapter().getItem(index);
                    if (image != null) {
                        mTimeLineText.setText(TimeUtils.formatPhotoDate(image.path));
                    }
                }
            }
        });
        mGridView.setAdapter(mImageAdapter);
        mImageAdapter.setItemSize(3);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Image image = (Image) adapterView.getAdapter().getItem(position);
                // In single mode a tap reports the image at once. In multi mode it opens the
                // preview at the tapped image's position in the current folder's data and hands
                // over mResultList, so the preview can change the selection and return it through
                // REQUEST_CODE_PREVIEW.
                if (mMode == MODE_SINGLE){
                    selectImageFromGrid(image, false);
                }else {
                    List<Image> images = mImageAdapter.getData();
                    PreviewImagesActivity.launchToPositionForResult(MultiImageSelectorFragment.this, images, images.indexOf(image), mResultList, mMaxSelectImageCount, REQUEST_CODE_PREVIEW);
                }
            }
        });

        mFolderAdapter = new FolderAdapter(getActivity());

    }

    @Override
    protected void onRelease() {
        super.onRelease();
        mResultList.clear();
        if(mLastController != null) {
            mLastController = null;
        }
        System.gc();
    }
    /**
     * 创建弹出的ListView
     */
    private void createPopupFolderList(int width) {
        mFolderPopupWindow = new ListPopupWindow(getActivity());
        mFolderPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.page_grey_bg)));
        mFolderPopupWindow.setAdapter(mFolderAdapter);
        // Width is 90% and height 80% of the passed width; with a 1080-pixel screen that gives a
        // 972 by 864 popup anchored to the footer.
        mFolderPopupWindow.setContentWidth((int)(width * 0.9));
        mFolderPopupWindow.setWidth((int)(width * 0.9));
        mFolderPopupWindow.setHeight((int)(width * 0.8));
        mFolderPopupWindow.setAnchorView(mPopupAnchorView);
        mFolderPopupWindow.setModal(true);
        mFolderPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, long id) {
                // The selected index is stored right away, so it is what the next popup show
                // scrolls to. Dismissing and swapping the grid data are posted 100 ms later on a
                // Handler created on the calling thread's looper.
                mFolderAdapter.setSelectIndex(position);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFolderPopupWindow.dismiss();

                        ImageFolder folder = (ImageFolder) adapterView.getAdapter().getItem(position);
                        if (null != folder) {
                            // setData replaces the grid contents, so mResultList is reapplied as
                            // the default selection after it, and the grid then scrolls back to
                            // its top.
                            mCategoryText.setText(folder.name);
                            // 更新
                            mImageAdapter.setData(folder.images);
                            // 设定默认选择
                            if (mResultList != null && mResultList.size() > 0) {
                                mImageAdapter.setDefaultSelected(mResultList);
                            }
                        }
                        // 滑动到最初始位置
                        mGridView.smoothScrollToPosition(0);
                    }
                }, 100L);
            }
        });
    }

    /**
     * Handle returned by the photo load; onActivityCreated and onRelease reset it.
     */
    private Controller mLastController;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(mLastController != null) {
            mLastController = null;
        }
        // The checks on getActivity in onNext and onError skip view updates once the fragment is
        // no longer attached to an activity.
        mLastController = BusinessControllers.getInstance().getAllPhoto(new Listener<List<ImageFolder>>(){
            @Override
            public void onStart(Controller controller) {
                mProgressWheel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNext(Controller controller, List<ImageFolder> imageFolders, Object... otherResults) {
                if(getActivity() != null) {
                    try {
                        mProgressWheel.setVisibility(View.GONE);
                        if (imageFolders != null && !imageFolders.isEmpty()) {
                            mFolderAdapter.setData(imageFolders);
                            // The grid shows the folder at the folder adapter's selected index, so
                            // that index must be valid for the list just set; any exception here,
                            // such as an index out of range, is caught and only printed.
                            mImageAdapter.setData(imageFolders.get(mFolderAdapter.getSelectIndex()).images);

                            mCategoryText.setVisibility(View.VISIBLE);
                            mCategoryText.setText(imageFolders.get(mFolderAdapter.getSelectIndex()).name);
                        } else {
                            // A null or empty result clears both adapters and hides the folder
                            // button, so the popup cannot be opened without folders.
                            mFolderAdapter.setData(null);
                            mImageAdapter.setData(null);
                            mCategoryText.setVisibility(View.INVISIBLE);
                        }
                        // The selection is applied after the data is set, since setData replaces
                        // the grid's contents.
                        if (mResultList != null && mResultList.size() > 0) {
                            mImageAdapter.setDefaultSelected(mResultList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                if(getActivity() == null) {

                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                if(getActivity() != null) {
                    mProgressWheel.setVisibility(View.GONE);
                    // On failure the spinner is hidden and the error detail is shown as a toast;
                    // the grid keeps whatever it already had.
                    Toast.makeText(getActivity(), e.getDetail(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            // The returned URI string is parsed with UriUtils and reported through onCameraShot;
            // the grid selection is not changed by a camera result.
            Uri photoUri = data.getData();
            if (photoUri != null && mCallback != null){
                mCallback.onCameraShot(UriUtils.parseUri(photoUri.toString()));
            }
        }else if (requestCode == REQUEST_CODE_PREVIEW && resultCode == Activity.RESULT_OK){
            // The preview returns its whole selection, so the local one is rebuilt. The list and
            // adapter marks are cleared, then each image is re-added with forceSelect set so it is
            // never toggled off. If three images were selected and the preview returns two, the
            // list ends with those two.
            Object[] images = (Object[]) data.getSerializableExtra("select_result");
            if (images != null){
                mResultList.clear();
                mImageAdapter.setDefaultSelected(null);
                ArrayList<Image> imageList = new ArrayList<Image>();
                for (Object image:images){
                    imageList.add((Image) image);
                    selectImageFromGrid((Image) image, true);
                }
                if (images.length == 0){
                    // An empty result adds nothing, so this null call only resets the preview
                    // button to its dimmed, listener-free state.
                    selectImageFromGrid(null, true);
                }
                if (mCallback != null){
                    // The host gets the rebuilt list plus the preview's done flag, which defaults
                    // to false; the cast that follows means this fragment must sit in a
                    // MultiImageSelectorActivity.
                    mCallback.onDone(imageList, data.getBooleanExtra("done", false));
                }
                ((MultiImageSelectorActivity) getActivity()).refreshSubmitButtonStatus();
            }
        }
    }

    /**
     * 选择图片操作
     * @param image image
     */
    public void selectImageFromGrid(Image image, boolean forceSelect) {
        // In multi mode, a chosen image is removed unless forceSelect is set; otherwise the image
        // is added if room remains. Each path updates the preview button, then the callback, then
        // the adapter mark. Single mode only forwards the image, and a null image only resets the
        // button when nothing is selected.
        if(image != null) {
            if(mMode == MODE_MULTI) {
                if (mResultList.contains(image) && !forceSelect) {
                    mResultList.remove(image);
                    // Emptying the list dims the button and removes its listener; otherwise the
                    // label shows the preview text followed by the new count in parentheses, so
                    // removing one of three leaves a count of 2.
                    if (mResultList.size() <= 0){
                        mPreviewBtn.setTextColor(getResources().getColor(R.color.c99ffffff));
                        mPreviewBtn.setText(R.string.preview);
                        mPreviewBtn.setOnClickListener(null);
                    } else {
                        mPreviewBtn.setTextColor(getResources().getColor(R.color.white));
                        mPreviewBtn.setText(getResources().getString(R.string.preview) + "(" + mResultList.size() + ")");
                        mPreviewBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClickNotFast(View view) {
                                PreviewImagesActivity.launchToPositionForResult(MultiImageSelectorFragment.this, mResultList, 0, mResultList, mMaxSelectImageCount, REQUEST_CODE_PREVIEW);
                            }
                        });
                    }
                    if (mCallback != null) {
                        mCallback.onImageUnselected(image);
                    }
                    mImageAdapter.unSelect(image);
                } else {
                    // The limit is checked before the contains test, so once the list is full even
                    // a forced re-add of an image already present shows the toast and returns
                    // without touching the adapter. With a limit of 9 and nine images chosen, a
                    // tenth tap is refused.
                    if (mResultList.size() == mMaxSelectImageCount) {
                        Toast.makeText(getActivity(), "您最多只能选择" + mMaxSelectImageCount + "张图片", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (!mResultList.contains(image)) {
                            // The contains check keeps forced re-adds from duplicating an entry,
                            // while the button, callback and adapter are still updated.
                            mResultList.add(image);
                        }
                        mPreviewBtn.setTextColor(getResources().getColor(R.color.white));
                        mPreviewBtn.setText(getResources().getString(R.string.preview) + "(" + mResultList.size() + ")");
                        // A fresh listener is set on every change; it opens the preview at
                        // position 0 with mResultList as both the images shown and the selection.
                        mPreviewBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClickNotFast(View view) {
                                PreviewImagesActivity.launchToPositionForResult(MultiImageSelectorFragment.this, mResultList, 0, mResultList, mMaxSelectImageCount, REQUEST_CODE_PREVIEW);
                            }
                        });
                        if (mCallback != null) {
                            mCallback.onImageSelected(image);
                        }
                        mImageAdapter.select(image);
                    }
                }
            }else if (mMode == MODE_SINGLE){
                // Single mode leaves mResultList untouched and only reports the tapped image.
                if (mCallback != null){
                    mCallback.onSingleImageSelected(image);
                }
            }
        } else {
            if (mResultList == null || mResultList.size()<=0) {
                mPreviewBtn.setTextColor(getResources().getColor(R.color.c99ffffff));
                mPreviewBtn.setText(R.string.preview);
                mPreviewBtn.setOnClickListener(null);
            }
        }
    }

    /**
     * 回调接口
     */
    public interface Callback {
        public void onSingleImageSelected(Image image);
        public void onImageSelected(Image image);
        public void onImageUnselected(Image image);
        public void onCameraShot(Uri uri);
        public void onDone(List<Image> resultList, boolean isDone);
    }

}
