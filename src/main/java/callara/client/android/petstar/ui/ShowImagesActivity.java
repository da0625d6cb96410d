/*
 * Shows a set of image URIs in a swipeable full-screen pager with one fragment per image, an
 * optional title bar with a page counter, a save button and an optional delete action. The static
 * launchers pack the URIs as strings and the option flags into the Intent. onCreate reads them,
 * parses the non-null strings into mUriList, and shares that list and mCurrentPosition with the
 * adapter, the title bar and the button handlers. Each page fragment loads its image into a bitmap
 * through BusinessControllers and releases the listener, zoom attacher and bitmap in onDestroy.
 * The overridden finish always returns the remaining URIs with RESULT_OK, so a caller that started
 * the screen for a result learns which images are left.
 */
package callara.client.android.petstar.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.OnClickListener;
import callara.client.android.uilibrary.dialog.ui.MaterialDialog;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ClientException;
import callara.client.android.utils.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

import dravidor.client.android.corelibrary.ImageDisplayer;

/**
 * 大图查看
 */
public class ShowImagesActivity extends PetstarActivity {
    /**
     * Key of the String array of image URIs in the launch Intent and the saved state, and of the
     * result extra set in finish.
     */
    public final static String URIS = "uris";

    private ViewPager mViewPager;
    private ImageView mDownloadView;
    private ShowImagesAdapter mShowImagesAdapter;
    /**
     * Index into mUriList of the page on screen; swipes and deletions change it, and the save
     * button, title and saved state read it.
     */
    private int mCurrentPosition;
    /**
     * Parsed URIs in display order. The adapter reads this list live, so a removal must be
     * followed by a pager rebuild, as showDeleteDialog does.
     */
    private final List<Uri> mUriList = new ArrayList<Uri>();
    private TitleBar mTitleBar;
    /**
     * When true, a tap on or outside an image closes the screen; the value is handed to every page
     * fragment.
     */
    private boolean mIsClickImageBack;
    private boolean isHideDownloadButton;
    private boolean isHideTitlebar;
    private boolean isShowDelete;

    /**
     * Opens one image with all options off; a null activity makes the call do nothing.
     */
    public static void launch(Activity activity, String uri) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ShowImagesActivity.class).putExtra(URIS, new String[] {uri}));
        }
    }

    /**
     * Same as the single-image launch, but a tap on the image closes the screen.
     */
    public static void launch(Activity activity, String uri, boolean isClickImageBack) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ShowImagesActivity.class).putExtra(URIS, new String[]{uri})
                    .putExtra("isClickImageBack", isClickImageBack));
        }
    }

    /**
     * Opens a set of images at a given index with the title bar hidden and tap-to-close on.
     */
    public static void launchFromChat(Activity activity, String[] uris, int position) {
        activity.startActivity(new Intent(activity, ShowImagesActivity.class).putExtra(URIS, uris)
                .putExtra("position", position)
                .putExtra("isClickImageBack", true)
                .putExtra("isHideTitlebar", true));
    }

    /**
     * Opens a set of images at a given index with all other options off.
     */
    public static void launchToPosition(Activity activity, String[] uris, int position) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ShowImagesActivity.class).putExtra(URIS, uris).putExtra("position", position));
        }
    }

    /**
     * Starts for a result with delete shown and save hidden; the result carries the URIs still
     * left, e.g. deleting the second of three returns the first and third.
     */
    public static void launchToEdit(Activity activity, int requestCode, String[] uris, int position) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, ShowImagesActivity.class).putExtra(URIS, uris)
                    .putExtra("position", position)
                    .putExtra("showDelete", true)
                    .putExtra("isHideDownloadButton", true), requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each flag defaults to false and the position to 0 when its extra is absent.
        mIsClickImageBack = getIntent().getBooleanExtra("isClickImageBack", false);
        isHideTitlebar = getIntent().getBooleanExtra("isHideTitlebar", false);
        isHideDownloadButton = getIntent().getBooleanExtra("isHideDownloadButton", false);
        isShowDelete = getIntent().getBooleanExtra("showDelete", false);
        mCurrentPosition = getIntent().getIntExtra("position", 0);

        String[] uris = getIntent().getStringArrayExtra(URIS);
        if (savedInstanceState != null) {
            // A recreated screen (rotation) keeps the images left after deletions and the page
            // shown.
            uris = savedInstanceState.getStringArray(URIS);
            mCurrentPosition = savedInstanceState.getInt("position");
        }
        // A null or empty array skips the layout entirely and closes through the else branch.
        if (uris != null && uris.length != 0) {
            setContentView(R.layout.activity_show_images);

            mViewPager = (ViewPager) findViewById(R.id.viewPager);
            mDownloadView = (ImageView) findViewById(R.id.download);

            if(isHideDownloadButton){
			    mDownloadView.setVisibility(View.GONE);
            }

            // Skipping null entries shifts indices relative to the passed array: for {a, null, b},
            // b ends up at index 1 in mUriList.
            for (String uri: uris) {
                if (uri != null) {
                    mUriList.add(UriUtils.parseUri(uri));
                }
            }
            // Every entry null leaves nothing to show, so the screen closes as for an empty array.
            if (mUriList.isEmpty()) {
                finish();
                return;
            }

            // Must run before refreshTitleBarTitle, which uses mTitleBar both below and in
            // onPageSelected.
            initTitleBar();

            mShowImagesAdapter = new ShowImagesAdapter(getSupportFragmentManager());

            mViewPager.setAdapter(mShowImagesAdapter);
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the index in step with swipes, since the save and delete actions read
                    // it rather than asking the pager.
                    mCurrentPosition = position;
                    refreshTitleBarTitle();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Saves the image on the page currently shown.
            mDownloadView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    Uri uri = mUriList.get(mCurrentPosition);
                    // Only the exact schemes "http", "https" and "file" are handled; any other
                    // scheme makes the button do nothing.
                    if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                        // A remote image is passed as its URL string; success shows the saved
                        // Uri's path in a toast, failure shows the error detail.
                        BusinessControllers.getInstance().savePicToSystem(getContext(),
                                uri.toString(),
                                new Listener<Uri>() {
                                    @Override
                                    public void onNext(Controller controller, Uri result, Object... otherResults) {
                                        ToastUtils.show(getContext(), "已保存图片到:" + result.getPath());
                                    }

                                    @Override
                                    public void onError(Controller controller, ClientException error) {
                                        ToastUtils.show(getContext(), error.getDetail());
                                    }
                                });
                    } else if ("file".equals(uri.getScheme())) {
                        // A local image is passed as a File built from the URI path, with the same
                        // toasts as the remote case.
                        BusinessControllers.getInstance().savePicToSystem(getContext(),
                                new File(uri.getPath()),
                                new Listener<Uri>() {
                                    @Override
                                    public void onNext(Controller controller, Uri result, Object... otherResults) {
                                        ToastUtils.show(getContext(), "已保存图片到:" + result.getPath());
                                    }

                                    @Override
                                    public void onError(Controller controller, ClientException error) {
                                        ToastUtils.show(getContext(), error.getDetail());
                                    }
                                });
                    }
                }
            });

            refreshTitleBarTitle();

            // Called after the adapter is set, so the pager opens at the requested page instead of
            // the first.
            mViewPager.setCurrentItem(mCurrentPosition);
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        // Converts back to strings so the result has the same form as the URIS extra given at
        // launch. This runs on every close, including the back arrow, tap-to-close and deleting
        // the last image.
        String[] uris = new String[mUriList.size()];
        for (int i = 0; i < mUriList.size(); i++) {
            uris[i] = mUriList.get(i).toString();
        }
        setResult(RESULT_OK, new Intent().putExtra(URIS, uris));
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the current list rather than the Intent's, so deletions survive recreation;
        // onCreate reads these keys back before building the pager.
        super.onSaveInstanceState(outState);
        String[] uris = new String[mUriList.size()];
        for (int i = 0; i < mUriList.size(); i++) {
            uris[i] = mUriList.get(i).toString();
        }
        outState.putStringArray(URIS, uris);
        outState.putInt("position", mCurrentPosition);
    }

    /**
     * One image shows a fixed title; more show a 1-based counter, e.g. index 2 of 5 shows "3/5".
     */
    private void refreshTitleBarTitle() {
        if (mUriList.size() == 1) {
            mTitleBar.setTitleView("查看图片");
        } else {
            mTitleBar.setTitleView((mCurrentPosition + 1) + "/" + mUriList.size());
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        if(isHideTitlebar){
		    mTitleBar.setVisibility(View.GONE);
        }
        // The back arrow goes through the overridden finish, so it also returns the remaining
        // URIs.
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The delete action appears only when the showDelete extra was set, as launchToEdit does.
        if (isShowDelete) {
            mTitleBar.setRightView("删除");
            mTitleBar.setRightViewOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    if (mUriList.size() > 0) {
                        showDeleteDialog();
                    }
                }
            });
        }
    }

    private void showDeleteDialog() {
        // Asks for confirmation; nothing changes unless the positive button is pressed.
        new MaterialDialog.Builder(ShowImagesActivity.this)
                .title("是否删除图片")
                .positiveText("确认")
                .negativeText("取消")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Removes by index, since mCurrentPosition is an int and selects
                        // List.remove(int).
                        mUriList.remove(mCurrentPosition);
                        // Deleting the last page moves to the new last one, e.g. deleting index 2
                        // of 3 leaves two entries and index 1. When the list becomes empty this
                        // gives -1, and the check below then closes the screen.
                        if(mCurrentPosition >= mUriList.size()){
                            mCurrentPosition = mUriList.size() - 1;
                        }
                        // A fresh adapter makes the pager drop and rebuild its pages, so the
                        // fragments shown match the shortened list.
                        mViewPager.setAdapter(new ShowImagesAdapter(getSupportFragmentManager()));
                        mViewPager.setCurrentItem(mCurrentPosition);
                        refreshTitleBarTitle();

                        // With the last image removed, the screen closes and returns an empty
                        // array.
                        if (mUriList.isEmpty()) {
                            finish();
                        }
                    }
                }).show();
    }

    /**
     * Builds pages on demand from the activity's current mUriList and tap flag; as an inner class
     * it always sees the latest list.
     */
    public class ShowImagesAdapter extends FragmentStatePagerAdapter {

        public ShowImagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mUriList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return SubsamplingScaleImageViewFragment.newInstance(mUriList.get(position), mIsClickImageBack);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that no existing page keeps its place, so every page
            // is recreated on any data change instead of a stale fragment being reused.
            return POSITION_NONE;
        }
    }

    /**
     * One page: it loads a single image as a bitmap, shows it in a zoomable view and frees it when
     * destroyed.
     */
    public static class SubsamplingScaleImageViewFragment extends PetstarFragment {
        private SimpleDraweeView mSubsamplingScaleImageView;
        private View mProgressbar;
        private PhotoViewAttacher mAttacher;
        private Uri mUri;
        private Bitmap mBitmap;
        private boolean isClickImageBack;
        private Controller mController;



        public static SubsamplingScaleImageViewFragment newInstance(Uri uri, boolean isClickImageBack) {
            // Passing the URI and flag as arguments lets the FragmentManager restore them when it
            // recreates the fragment.
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", uri);
            bundle.putBoolean("isClickImageBack", isClickImageBack);
            SubsamplingScaleImageViewFragment fragment = new SubsamplingScaleImageViewFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_image_detail, null);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            mProgressbar = view.findViewById(R.id.progressbar);
            mSubsamplingScaleImageView = (SimpleDraweeView) view.findViewById(R.id.subsamplingScaleImageView);

            // The attacher adds pinch-zoom and pan to the drawee view; the tap listener below is
            // set on it only when tap-to-close is on.
            mAttacher = new PhotoViewAttacher(mSubsamplingScaleImageView);
            isClickImageBack = getArguments().getBoolean("isClickImageBack");
            if(isClickImageBack){
                mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        // The activity can already be detached when a tap arrives, so the null
                        // check avoids calling finish on nothing.
                        if(getActivity() != null){
                            getActivity().finish();
                        }
                    }

                    public void onOutsidePhotoTap() {
                        if(getActivity() != null){
                            getActivity().finish();
                        }
                    }
                });
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // onViewCreated has already run, so the views the load callbacks touch exist by this
            // point.
            mUri = getArguments().getParcelable("data");

            String uri;
            // Only the exact scheme "http" is rewritten through ImageDisplayer.getWebPPicUrl;
            // "https", "file" and any other scheme are loaded as given.
            if ("http".equals(mUri.getScheme())) {
                uri = ImageDisplayer.getWebPPicUrl(mUri.toString());
            } else {
                uri = mUri.toString();
            }
            // The callbacks touch views directly; onDestroy drops the listener, so a load that
            // finishes after the fragment is gone calls none of them.
            mController = BusinessControllers.getInstance().downloadPicToBitmap(uri, new Listener<Bitmap>() {
                @Override
                public void onStart(Controller controller) {
                    mProgressbar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onNext(Controller controller, Bitmap result, Object... otherResults) {
                    // Keeping the bitmap lets onDestroy recycle it.
                    mBitmap = result;
                    mSubsamplingScaleImageView.setImageBitmap(mBitmap);
                    // The attacher is refreshed after the new bitmap is set, so zoom and pan fit
                    // the image's actual size.
                    mAttacher.update();
                    mProgressbar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    mProgressbar.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (mController != null) {
                // The listener is cleared first, so no late result stores or shows a bitmap after
                // the recycle below.
                mController.setListener(null);
            }
            if (mAttacher != null) {
                mAttacher.cleanup();
            }

            // A bitmap that was never loaded or was already recycled is left alone.
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            System.gc();
        }
    }

}
