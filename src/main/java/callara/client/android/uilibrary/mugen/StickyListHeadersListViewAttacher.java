/*
 * Applies the same load-more rule as the AbsListView attacher to a StickyListHeadersListView. init
 * sets an internal AbsListView.OnScrollListener on the inherited view. That listener asks the
 * callbacks for more data near the end of the list, then forwards each event to the inherited
 * mOnScrollListener.
 */
package callara.client.android.uilibrary.mugen;

import android.widget.AbsListView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class StickyListHeadersListViewAttacher extends BaseAttacher<StickyListHeadersListView, AbsListView.OnScrollListener> {

    public StickyListHeadersListViewAttacher(StickyListHeadersListView absListView, MugenCallbacks callbacks) {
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
            // Lists with no more than mTriggerOffset items never trigger; otherwise onLoadMore
            // fires while isLoading() is false and the last visible position reaches
            // totalItemCount - 1 - mTriggerOffset.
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
