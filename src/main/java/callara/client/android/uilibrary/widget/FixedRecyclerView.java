/*
 * A RecyclerView that catches exceptions thrown by the base scroll check and touch handling,
 * prints their stack trace and returns false instead. For upward checks it also reports the view
 * as scrollable when the first attached child's top sits above the view's top edge, even if the
 * base check says no.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FixedRecyclerView extends RecyclerView {
    public FixedRecyclerView(Context context) {
        super(context);
    }

    public FixedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        boolean canScrollVertically;
        try {
            // A direction of zero or below is treated as upward. For example, a first child whose
            // top is at -12 makes the upward result true.
            if (direction < 1) {
                canScrollVertically = super.canScrollVertically(direction);
                // check if scrollY > 0;
                if (!canScrollVertically && getChildAt(0) != null && getChildAt(0).getTop() < 0) {
                    canScrollVertically = true;
                }
            } else {
                canScrollVertically = super.canScrollVertically(direction);
            }
        } catch (Exception e) {
            // A failure reports that no scrolling is possible, so callers never see the exception.
            canScrollVertically = false;
            e.printStackTrace();
        }
        return canScrollVertically;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Starts false so that a swallowed exception reports the event as not consumed.
        boolean onTouchEvent = false;
        try {
            onTouchEvent = super.onTouchEvent(e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return onTouchEvent;
    }
}
