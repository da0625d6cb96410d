/*
 * A single runnable reposts itself on the view's message queue every interval and advances one
 * page each time. startAutoScroll removes any pending post before queuing, so repeated starts
 * don't stack, and stopAutoScroll removes it.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that, once started, turns to the next page every interval, from the last page back
 * to the first.
 */
public class AutoScrollViewPager extends ViewPager {

    private static final long DEFAULT_INTERVAL = 1500L;

    private long mInterval = DEFAULT_INTERVAL;

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // With no adapter or a single page nothing moves, but the runnable keeps reposting
            // until stopped.
            if (adapter != null && adapter.getCount() > 1) {
                // Wraps around: on the last of 4 pages, (3 + 1) % 4 = 0.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
            }
            postDelayed(this, mInterval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes effect at the next post; a delay already queued keeps its old length.
     */
    public void setInterval(long interval) {
        mInterval = interval;
    }

    public void startAutoScroll() {
        removeCallbacks(mScrollRunnable);
        postDelayed(mScrollRunnable, mInterval);
    }

    public void stopAutoScroll() {
        removeCallbacks(mScrollRunnable);
    }
}
