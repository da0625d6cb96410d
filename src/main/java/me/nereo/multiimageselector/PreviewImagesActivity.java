/*
 * Shows a full-screen, swipeable preview of a list of images and lets the user toggle each image
 * in or out of a selection capped at a maximum count, then hands the selection back to the caller.
 * A caller starts it through launchToPositionForResult, which packs the images, the current
 * selection, the start page and the cap into the intent. onCreate reads these back and builds a
 * ViewPager with one fragment per image. It keeps the "n/total" title, the check mark and the done
 * button in step with the current page. Each page fragment loads its image as a bitmap through a
 * business controller, allows zooming, and forwards single taps to the activity to hide or show
 * the bars. Exits through back, the title's left button or done all go through close, which
 * returns the selection and a flag telling whether done was pressed.
 */
package me.nereo.multiimageselector;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Image;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.ui.publicview.OnClickListener;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ClientException;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

import dravidor.tools.client.android.R;

public class PreviewImagesActivity extends PetstarActivity {

    /**
     * Intent extra keys shared with callers; the start page travels under the literal key
     * "position" and the result carries an extra literal "done" flag next to EXTRA_RESULT.
     */
    public static final String IMAGES = "uris";
    public static final String SELECT_IMAGES = "select_uris";
    public static final String EXTRA_RESULT = "select_result";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";

    /**
     * Every image that can be paged through; a list index is the ViewPager page index.
     */
    private ArrayList<Image> mImageList;
    /**
     * The working selection, changed in place by the check toggle and returned by close; it starts
     * as the caller's list or, if none was passed, as an empty list.
     */
    private ArrayList<Image> mSelectionImageList;
    /**
     * The page on screen, updated by the page listener and read by the title.
     */
    private int mCurrentPosition;
    private int mMaxSelectCount;
    private TitleBar mTitleBar;
    private ImageView mCheckView;
    private LinearLayout mCheckLayoutView;
    private ViewPager mViewPager;
    /**
     * Starts false because the bars are visible when the screen opens.
     */
    private boolean mIsBarsHidden;
    private RelativeLayout mBottomLayout;
    private ShowImagesAdapter mShowImagesAdapter;

    /**
     * Does nothing when fragment is null; onCreate casts both lists back to ArrayList, so callers
     * should pass ArrayLists; the result arrives in the fragment's onActivityResult with
     * requestCode.
     */
    public static void launchToPositionForResult(Fragment fragment, List<Image> imageList, int position, List<Image> selectionImageList, int maxSelectCount, int requestCode) {
        if (fragment != null) {
            Intent intent = new Intent(fragment.getActivity(), PreviewImagesActivity.class);
            intent.putExtra(IMAGES, (Serializable) imageList);
            intent.putExtra(SELECT_IMAGES, (Serializable) selectionImageList);
            intent.putExtra("position", position);
            intent.putExtra(EXTRA_SELECT_COUNT, maxSelectCount);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras the preview opens on page 0 and allows 9 selections.
        mCurrentPosition = getIntent().getIntExtra("position", 0);
        mMaxSelectCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
        mSelectionImageList = (ArrayList<Image>) getIntent().getSerializableExtra(SELECT_IMAGES);
        mImageList = (ArrayList<Image>) getIntent().getSerializableExtra(IMAGES);
        // With nothing to show the activity closes at once, setting no result, so the caller gets
        // the default cancelled result.
        if (mImageList == null || mImageList.isEmpty()) {
            finish();
        } else {
            // A missing selection becomes an empty list so contains, add and size in the toggles
            // never meet null.
            if (mSelectionImageList == null) {
                mSelectionImageList = new ArrayList<Image>();
            }
            setContentView(R.layout.activity_preview_image);
            mViewPager = (ViewPager) findViewById(R.id.viewPager);
            mCheckView = (ImageView) findViewById(R.id.check);
            mCheckLayoutView = (LinearLayout) findViewById(R.id.check_layout);
            mBottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
            initTitleBar();
            mShowImagesAdapter = new ShowImagesAdapter(getSupportFragmentManager());

            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    refreshIsSelect(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // setCurrentItem has no effect while the pager has no adapter, so the adapter is
            // attached first.
            mViewPager.setAdapter(mShowImagesAdapter);
            mViewPager.setCurrentItem(mCurrentPosition);


            // On every page change this updates the stored position, the "n/total" title and the
            // check state for the new page.
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    mCurrentPosition = position;
                    refreshTitleBarTitle();
                    refreshIsSelect(mCurrentPosition);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Draws the check mark and done button for the starting page directly instead of
            // relying on a page-change callback.
            refreshIsSelect(mCurrentPosition);
        }
    }


    @Override
    protected void onRelease() {
        super.onRelease();
        mImageList.clear();
        mSelectionImageList.clear();
    }

    /**
     * Marks the page selected when the selection contains its image by equals; position must index
     * mImageList.
     */
    private void refreshIsSelect(int position) {
        refreshRightTitle(position, mSelectionImageList.contains(mImageList.get(position)));
    }

    /**
     * One page per image; FragmentPagerAdapter keeps fragments it has made in the fragment
     * manager, so getItem runs only for pages not yet created.
     */
    public class ShowImagesAdapter extends FragmentPagerAdapter {

        public ShowImagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mImageList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each Image path is read as a local file path and turned into a file URI for the
            // page.
            return SubsamplingScaleImageViewFragment.newInstance(Uri.fromFile(new File(mImageList.get(position).path)));
        }
    }

    /**
     * Copies the selection into an Image array, a zero-length array when nothing is selected, and
     * always reports RESULT_OK, so callers tell "done" from "back" only through the boolean extra.
     */
    private void close(boolean isDone) {
        ArrayList<Image> result = new ArrayList<Image>();
        if (mSelectionImageList != null && !mSelectionImageList.isEmpty()) {
            result.addAll(mSelectionImageList);
        }
        setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_RESULT,
                (Serializable) result.toArray(new Image[result.size()])).putExtra("done", isDone));
        finish();
    }

    /**
     * 初始化标题栏和周围的事件
     */
    private void initTitleBar() {
        // The left title button leaves the same way as the back key, with done set to false.
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close(false);
            }
        });
        refreshTitleBarTitle();
    }

    private void refreshTitleBarTitle() {
        // For example, page index 2 of 5 images shows "3/5".
        mTitleBar.setTitleView((mCurrentPosition + 1) + "/" + mImageList.size());
    }

    /**
     * 图片的点击事件
     */
    public void imageOnClick() {
        // mIsBarsHidden is true while the bars are hidden. Tapping slides the title bar up and the
        // bottom bar down by their own heights over 150 ms, and the next tap slides them back to
        // 0.
        if (mIsBarsHidden) {
            ObjectAnimator.ofFloat(mTitleBar, "translationY", -mTitleBar.getHeight(), 0).setDuration(150).start();
            ObjectAnimator.ofFloat(mBottomLayout, "translationY", mBottomLayout.getHeight(), 0).setDuration(150).start();
        } else {
            ObjectAnimator.ofFloat(mTitleBar, "translationY", 0, -mTitleBar.getHeight()).setDuration(150).start();
            ObjectAnimator.ofFloat(mBottomLayout, "translationY", 0, mBottomLayout.getHeight()).setDuration(150).start();
        }
        mIsBarsHidden = !mIsBarsHidden;
    }

    /**
     * Shows one zoomable image; the URI travels in the arguments under "data" so the fragment
     * manager can re-create the page with it.
     */
    public static class SubsamplingScaleImageViewFragment extends PetstarFragment {

        private SimpleDraweeView mSubsamplingScaleImageView;
        private Uri mUri;
        private Bitmap mBitmap;
        private PhotoViewAttacher mAttacher;
        private View mProgressbar;

        public static SubsamplingScaleImageViewFragment newInstance(Uri uri) {
            Bundle args = new Bundle();
            args.putParcelable("data", uri);
            SubsamplingScaleImageViewFragment fragment = new SubsamplingScaleImageViewFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflating with a null parent means the layout params of the XML root are not
            // applied.
            return inflater.inflate(R.layout.fragment_image_detail, null);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            mProgressbar = view.findViewById(R.id.progressbar);
            mSubsamplingScaleImageView = (SimpleDraweeView) view.findViewById(R.id.subsamplingScaleImageView);
            // The attacher adds pinch zoom to the drawee view; a single tap calls back into the
            // host, so this fragment is meant to live inside PreviewImagesActivity.
            mAttacher = new PhotoViewAttacher(mSubsamplingScaleImageView);
            mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    ((PreviewImagesActivity) getActivity()).imageOnClick();
                }
            });
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The URI is read after onViewCreated, so the progress bar and image view exist before
            // the download listener can touch them.
            mUri = getArguments().getParcelable("data");
            BusinessControllers.getInstance().downloadPicToBitmap(mUri.toString(), new Listener<Bitmap>() {
                @Override
                public void onStart(Controller controller) {
                    mProgressbar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onNext(Controller controller, Bitmap result, Object... otherResults) {
                    mBitmap = result;
                    mSubsamplingScaleImageView.setImageBitmap(mBitmap);
                    // The attacher must recompute its zoom matrix for the newly set bitmap's size,
                    // otherwise zooming works from the empty view's bounds.
                    mAttacher.update();
                    mProgressbar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Controller controller, ClientException clientException) {
                    // On a failed download only the spinner is hidden and the page stays blank.
                    mProgressbar.setVisibility(View.GONE);
                }
            });
        }

        @Override
        protected void onRelease() {
            super.onRelease();
            // The attacher is null when no view was ever created; the isRecycled check keeps a
            // bitmap from being recycled twice.
            if(mAttacher!=null){
                mAttacher.cleanup();
            }
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            System.gc();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through close(false) so the selection is still returned
        // instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close(false);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Redraws the check icon and rebinds the check click listener to this position; the listener
     * captures position, which is why every page change must call this again.
     */
    private void refreshRightTitle(final int position, boolean isSelection) {
        // Out-of-range positions skip the check mark but still fall through to refresh the done
        // button.
        if (position >= 0 && position < mImageList.size()) {
            if (isSelection) {
                mCheckView.setImageResource(R.drawable.preview_image_selection);
                mCheckLayoutView.setOnClickListener(new callara.client.android.petstar.ui.publicview.OnClickListener() {
                    @Override
                    public void onClickNotFast(View view) {
                        Image removeImage = mImageList.get(position);
                        // After removal the view is redrawn as unselected, which swaps in the add
                        // listener.
                        mSelectionImageList.remove(removeImage);
                        refreshRightTitle(position, false);
                    }
                });
            } else {
                mCheckView.setImageResource(R.drawable.preview_image_unselection);
                mCheckLayoutView.setOnClickListener(new callara.client.android.petstar.ui.publicview.OnClickListener() {
                    @Override
                    public void onClickNotFast(View view) {
                        // The cap test uses equality, so with a cap of 9 and 9 selected a toast
                        // naming the limit appears and nothing is added.
                        if (mSelectionImageList.size() == mMaxSelectCount) {
                            ToastUtils.show(getContext(), "您最多只能选择" + mMaxSelectCount + "张图片");
                        } else {
                            Image addImage = mImageList.get(position);
                            // The contains check keeps an image from entering the selection twice.
                            if (!mSelectionImageList.contains(addImage)) {
                                mSelectionImageList.add(addImage);
                            }
                            refreshRightTitle(position, true);
                        }
                    }
                });
            }
        }
        // With nothing selected the done button shows dimmed text and has no click listener; with,
        // say, 3 of 9 selected it shows the count "(3/9)" and closes with done set to true.
        int selectCount = mSelectionImageList.size();
        if (selectCount <= 0) {
            mTitleBar.setRightViewBackground(R.drawable.corners_507daf_bg);
            mTitleBar.setRightViewTextColor(getResources().getColor(R.color.c99ffffff));
            mTitleBar.setRightView("完成");
            mTitleBar.setRightViewOnClickListener(null);
        } else {
            mTitleBar.setRightViewBackground(R.drawable.corners_507daf_bg);
            mTitleBar.setRightViewTextColor(getResources().getColor(R.color.white));
            mTitleBar.setRightView("完成" + "(" + selectCount + "/" + mMaxSelectCount + ")");
            mTitleBar.setRightViewOnClickListener(new callara.client.android.petstar.ui.publicview.OnClickListener() {
                @Override
                public void onClickNotFast(View view) {
                    close(true);
                }
            });
        }
    }

}
