/*
 * Shows a carousel of ad banners. The inflated layout supplies a pager and a circle indicator,
 * bindData hands the ad list to an inner PagerAdapter, and each page is inflated and filled on
 * demand with an image whose click opens the ad in one of three ways. With two or more ads the
 * adapter reports an effectively endless page count, and the pager starts partway in and scrolls
 * itself. With one ad the pager stays still, and with none the pager and indicator are hidden. The
 * Activity is held weakly and read at click time, and mTag and mCornersRadius are read as each
 * page is built.
 */
package callara.client.android.petstar.ui.publicview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.AdBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.uilibrary.widget.AutoScrollViewPager;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.UriUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import dravidor.client.android.corelibrary.ImageDisplayer;

public class AdsView extends RelativeLayout {

    private LayoutInflater mLayoutInflater;
    private AutoScrollViewPager mAdViewPager;
    private CirclePageIndicator mCirclePageIndicator;
    private String mTag = "default";
    /**
     * Replaced on every bindData call; clicks read it through get() and do nothing once the
     * Activity has been collected.
     */
    private WeakReference<Activity> mActivity;
    /**
     * Zero leaves corners square; only values above zero add rounding, and only to pages built
     * after it is set.
     */
    private int mCornersRadius = 0;

    public AdsView(Context context) {
        super(context);
        initView();
    }

    public AdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Runs from both constructors. It inflates the layout into this view and sizes the pager to
     * the full screen width, with height width * 23 / 60; for example, a 1080 px wide screen gives
     * 1080 x 414.
     */
    public void initView() {
        mLayoutInflater = LayoutInflater.from(getContext());
        mLayoutInflater.inflate(R.layout.ads_layout, this);
        mCirclePageIndicator = findViewById(R.id.indicator);
        mAdViewPager = findViewById(R.id.ad_view_pager);
        mAdViewPager.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(getContext()), ScreenUtils.getScreenWidth(getContext()) * 23 / 60));
        mAdViewPager.setInterval(5000L);

    }

    /**
     * Replaces the size set in initView.
     */
    public void setViewPagerLayoutParams(RelativeLayout.LayoutParams params) {
        if (mAdViewPager != null) {
            mAdViewPager.setLayoutParams(params);
        }
    }

    public void setCornersRadius(int cornersRadius) {
        this.mCornersRadius = cornersRadius;
    }

    /**
     * A fresh adapter is set on each call, so the previous pages and list are dropped.
     */
    public void bindData(List<AdBean> adBeans, Activity activity) {
        mActivity = new WeakReference<>(activity);
        // A null or empty list stops scrolling and removes the adapter before hiding the pager, so
        // no stale pages or timer remain.
        if (adBeans == null || adBeans.isEmpty()) {
            if (mAdViewPager != null) {
                mAdViewPager.stopAutoScroll();
                mAdViewPager.setAdapter(null);
                mAdViewPager.setVisibility(GONE);
            }
            // The indicator is not null-checked here, unlike the pager, and relies on the layout
            // always containing it.
            mCirclePageIndicator.setVisibility(GONE);
        } else {
            if (mAdViewPager != null) {
                int size = adBeans.size();
                mAdViewPager.setVisibility(VISIBLE);
                mCirclePageIndicator.setVisibility(VISIBLE);
                mAdViewPager.setAdapter(new AdsViewPagerAdapter(adBeans));
                // A single ad leaves the indicator visible but unattached and skips the start
                // offset and auto scroll, since getCount reports only one page.
                if (size > 1) {
                    mCirclePageIndicator.setViewPager(mAdViewPager);
                    mCirclePageIndicator.setCount(size);
                    // Starting at size * 10 leaves room to swipe backwards; for example, 3 ads
                    // start at page 30, which shows ad 30 % 3 = 0.
                    mAdViewPager.setCurrentItem(size * 10);
                    mAdViewPager.startAutoScroll();
                }
            }
        }
    }

    /**
     * This overload takes a String, so calls with a String land here instead of
     * View.setTag(Object) and do not set the view's own tag; the value "face" switches the
     * placeholder and failure images.
     */
    public void setTag(String tag) {
        mTag = tag;
    }

    /**
     * Guarded by visibility, so it does nothing after bindData hid the pager for an empty list.
     */
    public void stopViewpagerScroll() {
        if (mAdViewPager != null && mAdViewPager.getVisibility() == VISIBLE) {
            mAdViewPager.stopAutoScroll();
        }
    }

    public void startViewpagerScroll() {
        if (mAdViewPager != null && mAdViewPager.getVisibility() == VISIBLE) {
            mAdViewPager.startAutoScroll();
        }
    }

    /**
     * Page views are the objects the pager tracks, created in instantiateItem and removed in
     * destroyItem.
     */
    private class AdsViewPagerAdapter extends PagerAdapter {

        private List<AdBean> mAdBeans;

        AdsViewPagerAdapter(List<AdBean> adBeans) {
            mAdBeans = adBeans;
        }

        /**
         * Two or more ads repeat without end, so the pager can start at size * 10 and turn either
         * way; page p shows ad p % size.
         */
        @Override
        public int getCount() {
            // One ad gives a single page and a null list gives none.
            return mAdBeans == null ? 0 : mAdBeans.size() > 1 ? Integer.MAX_VALUE : mAdBeans.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View item = mLayoutInflater.inflate(R.layout.choice_share_ad_item, container, false);
            // The modulo maps the endless page index onto an ad index; for example, page 31 with 3
            // ads binds ad 1.
            bindAdViewData(item, position % mAdBeans.size());
            container.addView(item);
            return item;
        }

        /**
         * Builds a new drawee hierarchy for every page instead of sharing one, since a hierarchy
         * belongs to a single view.
         */
        private void bindAdViewData(View item, final int position) {
            final SimpleDraweeView adImageView = item.findViewById(R.id.img);
            // Height follows from width at a ratio of 2.6 to 1.
            adImageView.setAspectRatio(2.6f);
            final boolean isFaceTag = "face".equals(mTag);
            GenericDraweeHierarchyBuilder builder =
                    new GenericDraweeHierarchyBuilder(mLayoutInflater.getContext().getResources());
            GenericDraweeHierarchy hierarchy = builder
                    .setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP)
                    .setBackground(new ColorDrawable(mLayoutInflater.getContext().getResources().getColor(R.color.page_grey_bg)))
                    .setFailureImage(mLayoutInflater.getContext().getResources().getDrawable(isFaceTag ? R.drawable.face_banner_background : R.drawable.default_pic_big), ScalingUtils.ScaleType.CENTER_CROP)
                    .setPlaceholderImage(mLayoutInflater.getContext().getResources().getDrawable(isFaceTag ? R.drawable.face_banner_background : R.drawable.default_pic_big), ScalingUtils.ScaleType.CENTER_CROP)
                    .build();
            if (mCornersRadius > 0) {
                RoundingParams roundingParams = new RoundingParams();
                roundingParams.setCornersRadius(mCornersRadius);
                hierarchy.setRoundingParams(roundingParams);
            }

            // Because of the modulo in instantiateItem, this bound always holds there; outside
            // that range the page stays without image or click handler.
            if (position >= 0 && position < mAdBeans.size()) {
                final AdBean adBean = mAdBeans.get(position);
                adImageView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(adBean.imageUrl)));
                // The hierarchy carrying the placeholder, failure image and optional rounding is
                // attached right after the image URI is set.
                adImageView.setHierarchy(hierarchy);
                adImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mActivity.get() != null) {
                            // openType 1 opens an in-app web page, 2 hands redirectUrl to the
                            // command handler, and 3 opens it as an external link; any other value
                            // makes the click do nothing.
                            if (adBean.openType == 1) {
                                PublicWebViewActivity.launch(mActivity.get(), adBean.redirectUrl, adBean.content);
                            } else if (adBean.openType == 2) {
                                if (mActivity.get() != null) {
                                    DraviDorCommandHandlers commandHandlers = new DraviDorCommandHandlers(mActivity.get());
                                    commandHandlers.executeCommand(adBean.redirectUrl);
                                }
                            } else if (adBean.openType == 3) {
                                if (mActivity.get() != null) {
                                    Intent intent = IntentUtils.openLink(adBean.redirectUrl);
                                    // When no app can resolve the link intent, a toast is shown
                                    // instead of calling startActivity.
                                    if (IntentUtils.isIntentAvailable(mActivity.get(), intent)) {
                                        mActivity.get().startActivity(intent);
                                    } else {
                                        ToastUtils.show(mActivity.get(), PetStringUtil.getString(R.string.pet_text_714));
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }
}
