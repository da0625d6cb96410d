/*
 * Title bar view built by inflating one of two layouts, chosen by the barTheme attribute, then
 * caching its child views so the setters can change the left, right and title areas in place. Text
 * and icon setters go through ViewUtils to swap compound drawables, and the right-text setters
 * also make that view visible again. A status-bar spacer at the top is shown only when
 * Helper.isFullScreen() is true. The static height helpers add the matching height_25 dimension in
 * that case.
 */
package callara.client.android.uilibrary.title;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.uilibrary.R;
import com.pnikosis.materialishprogress.ProgressWheel;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;

public class TitleBar extends LinearLayout {
    /**
     * Value of barTheme that selects the dark layout; any other value gives the light layout.
     */
    private static final int THEME_DARK = 0;
    private int mTheme = THEME_DARK;
    private View mStatusBarFlag;
    private View mLeftViewLayout;
    private TextView mLeftTextView;
    private TextView mLeftTextView2;
    private TextView mRightTextView;
    private ImageView mRightView;
    private TextView mTitleTextView;
    private ImageView mTitleRightImageView;
    private ProgressWheel mProgressWheel;
    private LinearLayout mTitleView;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public static int getTitleBarHeight(Context context) {
        return context.getResources().getDimensionPixelOffset(R.dimen.height_48);
    }

    /**
     * Adds the height_25 dimension to the 48 height only when Helper.isFullScreen() is true, which
     * is the same test init uses to show the status-bar spacer.
     */
    public static int getTitleBarAndStatusBarHeight(Context context) {
        return Helper.isFullScreen() ?
                context.getResources().getDimensionPixelOffset(R.dimen.height_48) +
                        context.getResources().getDimensionPixelOffset(R.dimen.height_25) :
                context.getResources().getDimensionPixelOffset(R.dimen.height_48);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs,
                    R.styleable.TitleBar);
            // Reads barTheme with THEME_DARK as the default, and recycles the TypedArray right
            // after, as the platform requires.
            mTheme = typedArray.getInt(R.styleable.TitleBar_barTheme, THEME_DARK);
            typedArray.recycle();
        }

        if (mTheme == THEME_DARK) {
            LayoutInflater.from(getContext()).inflate(R.layout.titlebar_view_dark, this);
            // Only the dark layout's rightImageView is looked up, so mRightView stays null in the
            // light theme; the right image setters check for that.
            mRightView = (ImageView) findViewById(R.id.rightImageView);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.titlebar_view_light, this);
        }
        // In the layout editor these lookups are skipped, so the cached child fields stay null
        // there.
        if (!isInEditMode()) {
            mStatusBarFlag = findViewById(R.id.statusbar_flag);
            mLeftViewLayout = findViewById(R.id.left_view_layout);
            mLeftTextView = (TextView) findViewById(R.id.leftTextView);
            mLeftTextView2 = (TextView) findViewById(R.id.leftTextView2);
            mTitleTextView = (TextView) findViewById(R.id.titleTextView);
            mRightTextView = (TextView) findViewById(R.id.rightTextView);
            mTitleRightImageView = (ImageView) findViewById(R.id.titleRightIcon);
            mTitleView = (LinearLayout) findViewById(R.id.title_layout);
            mProgressWheel = (ProgressWheel) findViewById(R.id.title_progress_wheel);
            // The progress bar width is 2dp converted to pixels for this screen.
            mProgressWheel.setBarWidth(ScreenUtils.dp2px(getContext(), 2.0F));
            if (Helper.isFullScreen()) {
                mStatusBarFlag.setVisibility(VISIBLE);
            } else {
                mStatusBarFlag.setVisibility(GONE);
            }
        }
    }

    /**
     * Passing true always hides the spacer; false brings back the same rule init applies.
     */
    public void setFullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            mStatusBarFlag.setVisibility(GONE);
        } else {
            if (Helper.isFullScreen()) {
                mStatusBarFlag.setVisibility(VISIBLE);
            } else {
                mStatusBarFlag.setVisibility(GONE);
            }
        }
    }

    public void setLeftView(String text) {
        mLeftTextView.setText(text);
        ViewUtils.clearCompoundDrawable(mLeftTextView);
    }

    /**
     * Unlike setLeftView, this forces the second left text to VISIBLE each time before setting it.
     */
    public void setLeftView2(String text) {
        mLeftTextView2.setVisibility(View.VISIBLE);
        mLeftTextView2.setText(text);
        ViewUtils.clearCompoundDrawable(mLeftTextView2);
    }

    /**
     * Empties the text through setLeftView2, so the view is set VISIBLE with no text rather than
     * removed.
     */
    public void setLeftView2IsGone() {
        setLeftView2("");
    }

    public void setLeftViewTextColor(int textColor) {
        mLeftTextView.setTextColor(textColor);
    }

    /**
     * Clears the text so only the left-side drawable shows.
     */
    public void setLeftView(@DrawableRes int drawableId) {
        mLeftTextView.setText("");
        Drawable drawable = getResources().getDrawable(drawableId);
        ViewUtils.setLeftDrawable(mLeftTextView, drawable);
    }

    public void setLeftView(String text, @DrawableRes int drawableId) {
        mLeftTextView.setText(text);
        Drawable drawable = getResources().getDrawable(drawableId);
        ViewUtils.setLeftDrawable(mLeftTextView, drawable);
    }

    /**
     * The drawable's bounds are set to the bitmap's pixel size before it is attached with
     * ViewUtils.setRightDrawable.
     */
    public void setLeftView(Bitmap bm) {
        mLeftTextView.setText("");
        Drawable drawable = new BitmapDrawable(getResources(), bm);
        drawable.setBounds(0, 0, bm.getWidth(), bm.getHeight());
        ViewUtils.setRightDrawable(mLeftTextView, drawable);
    }

    public void setLeftView(Drawable drawable) {
        mLeftTextView.setText("");
        ViewUtils.setRightDrawable(mLeftTextView, drawable);
    }

    public void setLeftViewIsBack() {
        if (mTheme == THEME_DARK) {
            setLeftView(R.drawable.selector_ic_back);
        } else {
            setLeftView(R.drawable.selector_ic_back);
        }

    }

    public void setLeftViewIsGone() {
        setLeftView("");
    }

    /**
     * The listener goes on the whole left layout rather than the text view, so the touch area
     * covers that layout.
     */
    public void setLeftViewOnClickListener(View.OnClickListener listener) {
        mLeftViewLayout.setOnClickListener(listener);
    }

    public void setLeftViewOnClickListener2(View.OnClickListener listener) {
        mLeftTextView2.setOnClickListener(listener);
    }

    /**
     * Clears any compound drawable so only the text shows, then makes the view visible.
     */
    public void setRightView(String text) {
        mRightTextView.setText(text);
        ViewUtils.clearCompoundDrawable(mRightTextView);
        setRightViewIsVisible();
    }

    public void setRightViewTextColor(int textColor) {
        mRightTextView.setTextColor(textColor);
        setRightViewIsVisible();
    }

    /**
     * A positive resId becomes the background with margin_8 padding on left and right; zero or
     * less is passed as is and all padding is dropped, and 0 removes the background.
     */
    public void setRightViewBackground(int resId) {
        if (resId > 0) {
            mRightTextView.setBackgroundResource(resId);
            mRightTextView.setPadding(getResources().getDimensionPixelSize(R.dimen.margin_8), 0, getResources().getDimensionPixelSize(R.dimen.margin_8), 0);
        } else {
            mRightTextView.setBackgroundResource(resId);
            mRightTextView.setPadding(0, 0, 0, 0);
        }
        setRightViewIsVisible();
    }

    public TextView getRightView(){
        return mRightTextView;
    }

    public TextView getTitleView(){
        return mTitleTextView;
    }

    public View getTitleLayoutView (){ return mTitleView; }

    public void setRightView(@DrawableRes int drawableId) {
        Drawable drawable = getResources().getDrawable(drawableId);
        ViewUtils.setRightDrawable(mRightTextView, drawable);
        setRightViewIsVisible();
    }

    public void setRightView(String text, @DrawableRes int drawableId) {
        mRightTextView.setText(text);
        Drawable drawable = getResources().getDrawable(drawableId);
        ViewUtils.setRightDrawable(mRightTextView, drawable);
        setRightViewIsVisible();
    }

    /**
     * Does nothing in the light theme, where mRightView is null.
     */
    public void setRightImageView(int resId) {
        if (mRightView != null) {
            mRightView.setVisibility(VISIBLE);
            mRightView.setImageResource(resId);
        }
    }

    public void setRightImageViewOnClickListener(OnClickListener onClickListener) {
        if (mRightView != null) {
            mRightView.setOnClickListener(onClickListener);
        }
    }

    public void setRightView(Bitmap bm) {
        mRightTextView.setText("");
        Drawable drawable = new BitmapDrawable(getResources(), bm);
        drawable.setBounds(0, 0, bm.getWidth(), bm.getHeight());
        ViewUtils.setRightDrawable(mRightTextView, drawable);
        setRightViewIsVisible();
    }

    public void setRightView(Drawable drawable) {
        mRightTextView.setText("");
        ViewUtils.setRightDrawable(mRightTextView, drawable);
        setRightViewIsVisible();
    }

    public void setRightViewOnClickListener(View.OnClickListener listener) {
        mRightTextView.setOnClickListener(listener);
    }

    /**
     * INVISIBLE keeps the view's space in the layout; any right-side setter that calls
     * setRightViewIsVisible shows it again.
     */
    public void setRightViewIsGone() {
        mRightTextView.setVisibility(INVISIBLE);
    }

    public void setRightViewIsVisible() {
        mRightTextView.setVisibility(VISIBLE);
    }

    public void setTitleView(String text) {
        mTitleTextView.setText(text);
        ViewUtils.clearCompoundDrawable(mTitleTextView);
    }

    /**
     * The icon is applied as the background, not the image source, and the view is made visible.
     */
    public void setTitleRightImageView(int drawableId) {
        mTitleRightImageView.setBackgroundResource(drawableId);
        mTitleRightImageView.setVisibility(View.VISIBLE);
    }

    public ImageView getTitleRightImageView() {
        return mTitleRightImageView;
    }

    public void setTitleViewOnClickListener(View.OnClickListener listener) {
        mTitleView.setOnClickListener(listener);
    }

    /**
     * Like setRightViewIsGone, this uses INVISIBLE, so the title keeps its space.
     */
    public void setTitleViewIsGone() {
        mTitleTextView.setVisibility(INVISIBLE);
    }

    public void setTitleViewIsVisible() {
        mTitleTextView.setVisibility(VISIBLE);
    }

    /**
     * Hiding uses GONE, so the wheel gives up its layout space, unlike the INVISIBLE used by the
     * title and right-text hiders.
     */
    public void setProgressWheelVisible(boolean visible) {
        if (visible) {
            mProgressWheel.setVisibility(View.VISIBLE);
        } else {
            mProgressWheel.setVisibility(View.GONE);
        }
    }

    /**
     * The listener goes on the status-bar spacer, which only receives touches while it is VISIBLE.
     */
    public void setStatusBarOnClickListener(View.OnClickListener listener) {
        mStatusBarFlag.setOnClickListener(listener);
    }
}
