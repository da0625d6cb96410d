/*
 * Draws a ring chart: a thin light-gray outline circle as wide as the canvas, and inside it a
 * thick stroked ring split into colored arcs, one per report item, each sized by that item's
 * percent and starting from the top at 270 degrees. With no items, one full pale-gray ring is
 * drawn instead. The item list is copied at construction. The arc bounds are worked out from the
 * canvas width on the first draw and then reused.
 */
package callara.client.android.petstar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.TallyReportBean;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiColorCircleDrawable extends Drawable {
    private static int CIRCLE_SPACE = 72;
    private static int CIRCLE_WIDTH = 72;
    private Paint mOutCirclePaint;
    private Paint mInnerCirclePaint;
    private float mCurrentPercent = 0.0f;
    private List<TallyReportBean> mData;
    private RectF mRect;
    private int mWide;

    public MultiColorCircleDrawable(List<TallyReportBean> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            mData = new ArrayList<>(data);
        }

        // These dp sizes become pixels here and replace the defaults; the fields are static, so
        // every construction resets them for all instances.
        CIRCLE_SPACE = ScreenUtils.dp2px(BaseApplication.app, 17.0f);
        CIRCLE_WIDTH = ScreenUtils.dp2px(BaseApplication.app, 17.5f);

        mOutCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOutCirclePaint.setStyle(Paint.Style.STROKE);
        mOutCirclePaint.setStrokeWidth(1);
        mOutCirclePaint.setColor(Color.LTGRAY);

        mInnerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInnerCirclePaint.setStyle(Paint.Style.STROKE);
        mInnerCirclePaint.setStrokeWidth(CIRCLE_WIDTH);
    }

    @Override
    public void draw(Canvas canvas) {
        mWide = canvas.getWidth();
        if (mRect == null) {
            // The stroke is centred on the rect edge, so inset by half the stroke width. Example:
            // width 300, space 50, stroke 52 gives side 148, left and top 76, right and bottom
            // 224.
            int innerCircleWide = (mWide - CIRCLE_SPACE * 2 - CIRCLE_WIDTH);
            int left = (CIRCLE_SPACE + CIRCLE_WIDTH / 2);
            int top = (CIRCLE_SPACE + CIRCLE_WIDTH / 2);
            int right = (left + innerCircleWide);
            int bottom = (top + innerCircleWide);
            mRect = new RectF(left, top, right, bottom);
        }

        // Radius width/2 - 1 keeps the 1px outline inside the canvas; both centre coordinates use
        // the width.
        canvas.drawCircle(mWide / 2, mWide / 2, mWide / 2 - 1, mOutCirclePaint);
        drawInnerCircle(canvas);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void drawInnerCircle(Canvas canvas) {
        // Reset so every draw accumulates percents from zero.
        mCurrentPercent = 0.0f;
        if (mData.size() > 0) {
            for (int i = 0; i < mData.size(); i++) {
                TallyReportBean item = mData.get(i);
                // Example percents 0.25 and 0.75: item 0 starts at 270, item 1 at 270 + 0.25*360 =
                // 360.
                int startAngle = (int) (270 + mCurrentPercent * 360);
                mCurrentPercent += item.percent;
                int segmentAngle;
                if (i == mData.size() - 1) {
                    // The last sweep always ends at 630, which is 270 plus a full turn, so the
                    // ring closes despite rounding. Example: start 360 gives sweep 270.
                    segmentAngle = 360 - startAngle + 270;
                } else {
                    // Five extra degrees overlap the next arc, hiding gaps left by int truncation.
                    segmentAngle = ((int) (360 * item.percent) + 5);
                }
                // The first arc is pulled back and widened by 5 degrees; later arcs are drawn over
                // it.
                startAngle -= i == 0 ? 5 : 0;
                segmentAngle += i == 0 ? 5 : 0;
                // item.color holds hex digits without the '#'; Color.parseColor throws
                // IllegalArgumentException if the result is malformed.
                mInnerCirclePaint.setColor(Color.parseColor("#" + item.color));
                canvas.drawArc(mRect, startAngle, segmentAngle, false, mInnerCirclePaint);
            }
        } else {
            mInnerCirclePaint.setColor(Color.parseColor("#f4f4f4"));
            canvas.drawArc(mRect, 0, 360, false, mInnerCirclePaint);
        }
    }
}
