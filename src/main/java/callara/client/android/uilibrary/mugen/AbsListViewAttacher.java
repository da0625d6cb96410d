/*
 * Turns AbsListView scroll callbacks into load-more requests. init registers one internal listener
 * on the inherited mAdapterView. That listener checks how close the last visible row is to the end
 * of the list, then forwards both callbacks to the inherited mOnScrollListener when one is set.
 */
package callara.client.android.uilibrary.mugen;

import android.widget.AbsListView;

public class AbsListViewAttacher extends BaseAttacher<AbsListView, AbsListView.OnScrollListener> {

    public AbsListViewAttacher(AbsListView absListView, MugenCallbacks callbacks) {
        super(absListView, callbacks);
    }

    @Override
    protected void init() {
        mAdapterView.setOnScrollListener(onScrollListener);
    }

    private final AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: 20 items, trigger offset 5, first visible 12 and 4 visible give a last
            // visible position of 15, against a threshold of 19 - 5 = 14, so onLoadMore fires
            // unless a load is already running.
            if (mIsLoadMoreEnabled && totalItemCount > mTriggerOffset) {
                final int lastAdapterPosition = totalItemCount - 1;
                final int lastVisiblePosition = firstVisibleItem + visibleItemCount - 1;
                if (mIsLoadMoreEnabled && !mMugenCallbacks.isLoading() && lastVisiblePosition >= (lastAdapterPosition - mTriggerOffset)) {
                    mMugenCallbacks.onLoadMore();
                }
            }

            if (mOnScrollListener != null) {
                mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    };
}
