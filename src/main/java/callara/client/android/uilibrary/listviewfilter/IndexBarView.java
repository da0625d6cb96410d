package callara.client.android.uilibrary.listviewfilter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import callara.client.android.uilibrary.R;

/**
 * A side bar listing the sections top to bottom, one equal slot each between two margins. It takes
 * the touch events of the list beside it (the screen passes them on): a press on the bar, and the
 * moves that follow it, pick the section under the finger and report it to the filter; other
 * touches are left to the list.
 */
public class IndexBarView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final float mMargin;

    private IIndexBarFilter mFilter;

    private List<?> mSections;

    private List<Integer> mSectionPositions;

    private boolean mIsIndexing;

    public IndexBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMargin = getResources().getDimension(R.dimen.index_bar_view_margin);
        mPaint.setColor(Color.GRAY);
        mPaint.setTextSize(getResources().getDimension(R.dimen.index_bar_view_text_size));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * sections.get(i) is drawn as text and starts at list position sectionPositions.get(i).
     */
    public void setData(IIndexBarFilter filter, List<?> sections, List<Integer> sectionPositions) {
        mFilter = filter;
        mSections = sections;
        mSectionPositions = sectionPositions;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSections == null || mSections.isEmpty()) {
            return;
        }
        float slot = getSlotHeight();
        for (int i = 0; i < mSections.size(); i++) {
            canvas.drawText(String.valueOf(mSections.get(i)), getWidth() / 2f,
                    mMargin + slot * i + (slot + mPaint.getTextSize()) / 2, mPaint);
        }
    }

    /**
     * Takes events in the list's coordinates, which the bar shares when it lies over the list's
     * right edge with the same top.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mSections != null && !mSections.isEmpty() && contains(event.getX(), event.getY())) {
                    mIsIndexing = true;
                    filterListItem(event.getY());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mIsIndexing) {
                    if (contains(event.getX(), event.getY())) {
                        filterListItem(event.getY());
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsIndexing) {
                    mIsIndexing = false;
                    return true;
                }
                return false;
            default:
                return mIsIndexing;
        }
    }

    private boolean contains(float x, float y) {
        return x >= getLeft() && y >= getTop() && y < getTop() + getHeight();
    }

    private void filterListItem(float y) {
        int index = (int) ((y - getTop() - mMargin) / getSlotHeight());
        index = Math.max(0, Math.min(index, mSections.size() - 1));
        if (mFilter != null) {
            mFilter.filterList(y, mSectionPositions.get(index), String.valueOf(mSections.get(index)));
        }
    }

    private float getSlotHeight() {
        return (getHeight() - 2 * mMargin) / mSections.size();
    }
}
