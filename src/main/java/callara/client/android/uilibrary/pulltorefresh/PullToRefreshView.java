/*
 * Wraps SwipeRefreshLayout so clients receive refresh and drag events through two small interfaces
 * of its own. init sets the colour scheme and registers an inner SwipeRefreshLayout listener that
 * relays onRefresh to the listener stored by setOnRefreshListener. Every intercept result is
 * reported to the drag listener, and nested scrolls are dropped while refreshing.
 */
package callara.client.android.uilibrary.pulltorefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import callara.client.android.uilibrary.R;

public class PullToRefreshView extends SwipeRefreshLayout {

    private OnRefreshListener mOnRefreshListener;
    private OnBeingDragListener mBeingDragListener;

    public PullToRefreshView(Context context) {
        this(context, null);
        init();
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setColorSchemeColors(getResources().getColor(R.color.vi));
        setOnRefreshListener(mSwipeRefreshLayoutOnRefreshListener);
    }

    /**
     * This overload takes the class's own interface and only stores the listener; init's call with
     * a SwipeRefreshLayout.OnRefreshListener resolves to the inherited method instead.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    /**
     * Same effect as setRefreshComplete: both only stop the spinner.
     */
    public void setRefreshFail() {
        setRefreshing(false);
    }

    public void setBeingDragListener(OnBeingDragListener mBeingDragListener) {
        this.mBeingDragListener = mBeingDragListener;
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Skipping super while refreshing keeps a nested scrolling child from starting another
        // pull during a refresh.
        if (!isRefreshing()) {
            super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isBeingDrag = super.onInterceptTouchEvent(ev);
        if (mBeingDragListener != null) {
            mBeingDragListener.onBeingDrag(isBeingDrag);
        }
        return isBeingDrag;
    }

    /**
     * Field initializers run right after super(context, attrs) and before init(), so this listener
     * is already set when init passes it on.
     */
    private SwipeRefreshLayout.OnRefreshListener mSwipeRefreshLayoutOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onRefresh();
            }
        }
    };

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnBeingDragListener {
        void onBeingDrag(boolean isBeingDrag);
    }
}
