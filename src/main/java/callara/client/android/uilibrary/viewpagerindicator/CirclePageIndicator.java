/*
 * Draws one dot per page in a row centred in the view, and repaints when the attached pager
 * selects a page or the count changes. Nothing shows until both setViewPager and a positive
 * setCount have been called. setViewPager moves the page listener from any earlier pager to the
 * new one, so only one pager drives the dots.
 */
package callara.client.android.uilibrary.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import callara.client.android.utils.ScreenUtils;

/**
 * A centred row of dots, one per page, the current one filled. The dot count comes from setCount,
 * so a pager that repeats its pages shows page p as dot p % count.
 */
public class CirclePageIndicator extends View {

    /**
     * Colour of the dots not on the current page: white at 0x99 alpha, about 60%.
     */
    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Dot radius, 3 dp in pixels, fixed at construction; the gap between dot centres is four
     * radii.
     */
    private final float mRadius;

    private ViewPager mViewPager;

    private int mCount;

    private final ViewPager.SimpleOnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Only a redraw: onDraw reads the current item itself.
            invalidate();
        }
    };

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = ScreenUtils.dp2px(context, 3);
        mPagePaint.setColor(0x99ffffff);
        mFillPaint.setColor(0xffffffff);
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = viewPager;
        // viewPager must not be null: the listener is added without a check.
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        invalidate();
    }

    public void setCount(int count) {
        mCount = count;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Returning here also keeps the modulo below from dividing by zero.
        if (mViewPager == null || mCount <= 0) {
            return;
        }
        float spacing = mRadius * 4;
        // Centres the row: with count 3 and radius 6 px the spacing is 24 and the row spans 48, so
        // on a 200 px wide view the first dot sits at x = 76.
        float startX = (getWidth() - spacing * (mCount - 1)) / 2;
        float y = getHeight() / 2f;
        int current = mViewPager.getCurrentItem() % mCount;
        for (int i = 0; i < mCount; i++) {
            canvas.drawCircle(startX + spacing * i, y, mRadius, i == current ? mFillPaint : mPagePaint);
        }
    }
}
