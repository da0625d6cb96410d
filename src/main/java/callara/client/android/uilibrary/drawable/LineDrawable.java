package callara.client.android.uilibrary.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import callara.client.android.utils.ScreenUtils;

/**
 * A list background: one vertical grey time line, 1dp wide, centred 30dp from the left edge, over
 * the full height, on which the rows' date dots sit.
 */
public class LineDrawable extends Drawable {

    private final Paint mPaint = new Paint();

    private final float mLineX;

    public LineDrawable(Context context) {
        mPaint.setColor(0xffdddddd);
        mPaint.setStrokeWidth(ScreenUtils.dp2px(context, 1));
        mLineX = ScreenUtils.dp2px(context, 30);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawLine(mLineX, getBounds().top, mLineX, getBounds().bottom, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
