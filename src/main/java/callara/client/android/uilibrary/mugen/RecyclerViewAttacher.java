/*
 * Turns RecyclerView scroll events into load-more requests. init adds an internal listener to the
 * inherited mAdapterView; on each scroll it reads the item count and visible range from a position
 * helper. When the last visible position comes within mTriggerOffset of the end, it calls
 * onLoadMore, widening that window by one for each header or footer a HeaderRecyclerViewAdapter
 * holds. Both callbacks are then forwarded to the inherited mOnScrollListener when one is set.
 */
package callara.client.android.uilibrary.mugen;

import android.support.v7.widget.RecyclerView;

import callara.client.android.uilibrary.headerrecyclerview.HeaderRecyclerViewAdapter;

public class RecyclerViewAttacher extends BaseAttacher<RecyclerView, RecyclerView.OnScrollListener> {

    /**
     * Built from the same RecyclerView in the constructor; supplies the item count and the first
     * and last visible positions read in onScrolled.
     */
    RecyclerViewPositionHelper mRecyclerViewHelper;

    public RecyclerViewAttacher(RecyclerView recyclerView, MugenCallbacks callbacks) {
        super(recyclerView, callbacks);

        mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(recyclerView);
    }

    @Override
    protected void init() {
        mAdapterView.addOnScrollListener(onScrollListener);
    }

    /**
     * Hands out the internal listener that init registers, so callers get the exact instance added
     * with addOnScrollListener.
     */
    @Override
    public RecyclerView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int totalItemCount = mRecyclerViewHelper.getItemCount();
            if (mIsLoadMoreEnabled && totalItemCount > mTriggerOffset) {
                final int firstVisibleItem = mRecyclerViewHelper.findFirstVisibleItemPosition();
                // Positions 12 to 15 give a count of 4, so lastVisiblePosition below comes back to
                // 15.
                final int visibleItemCount = Math.abs(mRecyclerViewHelper.findLastVisibleItemPosition() - firstVisibleItem) + 1;
                final int lastAdapterPosition = totalItemCount - 1;
                final int lastVisiblePosition = firstVisibleItem + visibleItemCount - 1;
                // Each header or footer set on a HeaderRecyclerViewAdapter adds one to fixOffset,
                // lowering the threshold: with 20 items, offset 5 and both present, loading starts
                // once position 12 is visible instead of 14.
                int fixOffset = 0;
                if (mAdapterView.getAdapter() instanceof HeaderRecyclerViewAdapter) {
                    HeaderRecyclerViewAdapter adapter = (HeaderRecyclerViewAdapter) mAdapterView.getAdapter();
                    if (adapter.getFooter() != null) {
                        fixOffset ++;
                    }
                    if (adapter.getHeader() != null) {
                        fixOffset ++;
                    }
                }
                if (mIsLoadMoreEnabled && !mMugenCallbacks.isLoading() && lastVisiblePosition >= (lastAdapterPosition - mTriggerOffset - fixOffset)) {
                    mMugenCallbacks.onLoadMore();
                }
            }
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrolled(recyclerView, dx, dy);
            }
        }
    };
}
