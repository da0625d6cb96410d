/*
 * Loads paged data into a RecyclerView, AbsListView or StickyListHeadersListView, moves a page
 * cursor forward after each delivered page, and asks for the next page when the list scrolls near
 * its end. Each constructor sets the cursor mode and sizes through init and then attaches a Mugen
 * load-more helper; its callbacks call onLoadNextPageData and read the shared isLoading flag.
 * Subclasses implement the two abstract load methods and report through the internal listener.
 * That listener updates the cursor, the flag and the LoadMoreView, LoadingView and
 * PullToRefreshView, then forwards to an optional delegate. The cursor can be saved to a Bundle
 * and restored from it.
 */
package callara.client.android.petstar.loader;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;

import callara.client.android.library.bean.BasePageBean;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.uilibrary.loadingview.LoadingView;
import callara.client.android.uilibrary.mugen.BaseAttacher;
import callara.client.android.uilibrary.mugen.Mugen;
import callara.client.android.uilibrary.mugen.MugenCallbacks;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import callara.client.android.uilibrary.widget.LoadMoreView;
import callara.client.android.utils.ClientException;
import callara.client.android.utils.executor.MainThreadExecutor;

/**
 * 分页数据加载
 */
public abstract class PageDataLoader<T extends BasePageBean> {

    /**
     * Bundle keys that saveInstanceState writes and restoreInstanceState reads for the two cursor
     * values.
     */
    private static final String KEY_LAST_PAGE_NEXT_NO = "pageNextNo";
    private static final String KEY_LAST_PAGE_NUM = "pageNum";

    private LoadMoreView mLoadMoreView;
    private LoadingView mLoadingView;
    private PullToRefreshView mPullToRefreshView;

    private BaseAttacher mLoadMoreAttacher;

    /**
     * Passed to the attacher's setLoadMoreOffset to set how near the list end a load-more is
     * triggered. init raises it to at least 2.
     */
    private int mLoadMoreOffset;

    /**
     * Chooses the cursor mode. True counts pages from 1. False starts at 0 and takes each page's
     * time field as the next cursor.
     */
    private boolean isUsePageNo;
    /**
     * Cursor sent with the next request: a page number in page-number mode, otherwise the time
     * value of the last page received.
     */
    private long mPageNextNo = 0l;
    /**
     * Count of the next page to request, starting at 1 in both modes. It rises only in onNext, so
     * it is still 1 while the first request runs.
     */
    private int mPageNextNum = 1;
    private int mPageSize = 20;
    private boolean isLoading;
    private Listener<T> mDelegateListener;

    private Listener<T> mListener = new Listener<T>() {

        // During a first-page load mPageNextNum is still 1, so the footer is hidden. For a later
        // page the footer is shown with its loading text.
        @Override
        public void onStart(Controller controller) {
            isLoading = true;
            if (isLoadFirstData()) {
                if (mLoadMoreView != null) {
                    mLoadMoreView.setVisibility(View.GONE);
                }
            } else {
                if (mLoadMoreView != null) {
                    mLoadMoreView.setVisibility(View.VISIBLE);
                    mLoadMoreView.loadMoreText();
                }
            }
            if (mDelegateListener != null) {
                mDelegateListener.onStart(controller);
            }
        }

        @Override
        public void onCacheComplete(Controller controller, T result, Object... objects) {
            if (mDelegateListener != null) {
                mDelegateListener.onCacheComplete(controller, result, objects);
            }
        }

        @Override
        public void onCacheFail(Controller controller) {
            // Only a cache miss on the first page shows the full loading view. Later pages rely on
            // the footer.
            if (isLoadFirstData() && mLoadingView != null) {
                mLoadingView.setLoading("正在载入中,请稍候...");
            }
            if (mDelegateListener != null) {
                mDelegateListener.onCacheFail(controller);
            }
        }

        @Override
        public void onNext(Controller controller, T result, Object... objects) {
            if (mDelegateListener != null) {
                mDelegateListener.onNext(controller, result, objects);
            }

            // The delegate sees the result before the cursor moves. In page-number mode, after
            // init the cursor is no 1, num 1; the first onNext makes it 2 and 2, so the next
            // load-more asks for page 2. In time mode the cursor becomes result.time and num goes
            // from 1 to 2.
            if (isUsePageNo) {
                mPageNextNo++;
            } else {
                mPageNextNo = result.time;
            }
            mPageNextNum++;
        }

        @Override
        public void onComplete(Controller controller) {
            isLoading = false;
            // Every completion switches the footer to its no-more text, whether or not more pages
            // exist. onStart of the next page switches it back.
            setUINoMoreText();

            if (mLoadingView != null) {
                mLoadingView.setLoading(false);
            }

            if (mPullToRefreshView != null) {
                MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullToRefreshView.setRefreshComplete();
                    }
                }, 300);
            }

            if (mDelegateListener != null) {
                mDelegateListener.onComplete(controller);
            }
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            isLoading = false;
            setUINoMoreText();
            // Load-more is enabled and restarted so further scrolling can retry. The cursor moves
            // only in onNext, so the retry asks for the same page.
            setLoadMoreEnabled(true);

            if (mPullToRefreshView != null) {
                MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullToRefreshView.setRefreshComplete();
                    }
                }, 300);
            }

            if (mDelegateListener != null) {
                mDelegateListener.onError(controller, e);
            }
        }
    };

    public PageDataLoader(RecyclerView recyclerView,
                          RecyclerView.OnScrollListener onScrollListener,
                          boolean isUsePageNo,
                          int pageSize,
                          int loadMoreOffset) {
        // Each constructor runs init before attaching the view because the attach step reads
        // mLoadMoreOffset. The variants without a scroll listener pass null.
        init(isUsePageNo, pageSize, loadMoreOffset);
        initRecyclerView(recyclerView, onScrollListener);
    }

    public PageDataLoader(RecyclerView recyclerView,
                          boolean isUsePageNo,
                          int pageSize,
                          int loadMoreOffset) {
        init(isUsePageNo, pageSize, loadMoreOffset);
        initRecyclerView(recyclerView, null);
    }

    public PageDataLoader(AbsListView absListView,
                          AbsListView.OnScrollListener onScrollListener,
                          boolean isUsePageNo,
                          int pageSize,
                          int loadMoreOffset) {
        init(isUsePageNo, pageSize, loadMoreOffset);
        initAbsListView(absListView, onScrollListener);
    }

    public PageDataLoader(AbsListView absListView,
                          boolean isUsePageNo,
                          int pageSize,
                          int loadMoreOffset) {
        init(isUsePageNo, pageSize, loadMoreOffset);
        initAbsListView(absListView, null);
    }

    public PageDataLoader(StickyListHeadersListView stickyListHeadersListView,
                          AbsListView.OnScrollListener onScrollListener,
                          boolean isUsePageNo,
                          int pageSize,
                          int loadMoreOffset) {
        init(isUsePageNo, pageSize, loadMoreOffset);
        initStickyListHeadersListView(stickyListHeadersListView, onScrollListener);
    }

    public PageDataLoader(StickyListHeadersListView stickyListHeadersListView,
                          boolean isUsePageNo,
                          int pageSize,
                          int loadMoreOffset) {
        init(isUsePageNo, pageSize, loadMoreOffset);
        initStickyListHeadersListView(stickyListHeadersListView, null);
    }

    private void init(boolean isUsePageNo, int pageSize, int loadMoreOffset) {
        if (isUsePageNo) {
           mPageNextNo = 1L;
           mPageNextNum = 1;
        } else {
            mPageNextNo = 0L;
            mPageNextNum = 1;
        }

        this.isUsePageNo = isUsePageNo;
        // Page size is kept at 1 or more and the offset at 2 or more; for example, pageSize 0
        // becomes 1 and loadMoreOffset 1 becomes 2.
        mPageSize = Math.max(1, pageSize);
        mLoadMoreOffset = Math.max(2, loadMoreOffset);
    }

    /**
     * Missing keys in the Bundle read as 0, and a restored num of 0 still counts as first data.
     * Load-more is enabled and restarted even when the bundle is null.
     */
    public void restoreInstanceState(Bundle bundle) {
        if (bundle != null) {
            mPageNextNo = bundle.getLong(KEY_LAST_PAGE_NEXT_NO);
            mPageNextNum = bundle.getInt(KEY_LAST_PAGE_NUM);
        }
        if (mLoadMoreAttacher != null) {
            mLoadMoreAttacher.setLoadMoreEnabled(true);
            mLoadMoreAttacher.start();
        }
    }

    public void saveInstanceState(Bundle bundle) {
        if (bundle != null) {
            bundle.putLong(KEY_LAST_PAGE_NEXT_NO, mPageNextNo);
            bundle.putInt(KEY_LAST_PAGE_NUM, mPageNextNum);
        }
    }

    public void setDepositLoadMoreView(LoadMoreView loadMoreView) {
        mLoadMoreView = loadMoreView;
    }

    public void setDepositLoadingView(LoadingView loadingView) {
        mLoadingView = loadingView;
    }

    public void setDepositPullToRefreshView(PullToRefreshView pullToRefreshView) {
        mPullToRefreshView = pullToRefreshView;
    }

    private void initRecyclerView(RecyclerView recyclerView, RecyclerView.OnScrollListener onScrollListener) {
        // The callbacks read the cursor fields each time they run, so a trigger always uses the
        // current cursor. isLoading reports the flag that the internal listener keeps.
        mLoadMoreAttacher = Mugen.with(recyclerView, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                onLoadNextPageData(mListener, mPageNextNo, mPageNextNum, mPageSize);
            }
            @Override
            public boolean isLoading() {
                return isLoading;
            }});
        mLoadMoreAttacher.setOnScrollListener(onScrollListener);
        // The offset is applied here, so it must already be set by init.
        mLoadMoreAttacher.setLoadMoreOffset(mLoadMoreOffset);
    }

    private void initAbsListView(AbsListView absListView, AbsListView.OnScrollListener onScrollListener) {
        mLoadMoreAttacher = Mugen.with(absListView, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                onLoadNextPageData(mListener, mPageNextNo, mPageNextNum, mPageSize);
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        mLoadMoreAttacher.setOnScrollListener(onScrollListener);
        mLoadMoreAttacher.setLoadMoreOffset(mLoadMoreOffset);
    }

    private void initStickyListHeadersListView(StickyListHeadersListView stickyListHeadersListView
            , AbsListView.OnScrollListener onScrollListener) {
        mLoadMoreAttacher = Mugen.with(stickyListHeadersListView, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                onLoadNextPageData(mListener, mPageNextNo, mPageNextNum, mPageSize);
            }
            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        mLoadMoreAttacher.setOnScrollListener(onScrollListener);
        mLoadMoreAttacher.setLoadMoreOffset(mLoadMoreOffset);
    }

    public void setDelegateLoadListener(Listener<T> l) {
        this.mDelegateListener = l;
    }

    public void loadFirstPageData(boolean isNeedCache) {
        // Resets the cursor to the starting values that init uses for the mode before asking the
        // subclass for the first page.
        if (isUsePageNo) {
            mPageNextNo = 1L;
            mPageNextNum = 1;
        } else {
            mPageNextNo = 0L;
            mPageNextNum = 1;
        }
        onLoadFirstPageData(mListener, isNeedCache, mPageNextNo, mPageNextNum, mPageSize);
    }

    public void loadNextPageData() {
        // Asks for the page at the current cursor without resetting it, the same call the scroll
        // trigger makes.
        onLoadNextPageData(mListener, mPageNextNo, mPageNextNum, mPageSize);
    }

    public boolean isLoadFirstData() {
        // True before any page has arrived since the last reset, or after setPageNum sets 1 or
        // less.
        return mPageNextNum <= 1;
    }

    public boolean isLoadingData() {
        return isLoading;
    }

    public boolean isLoadMoreEnabled() {
        // Every constructor creates the attacher before this can be called.
        return mLoadMoreAttacher.isLoadMoreEnabled();
    }

    public int getPageNextNum() {
        return mPageNextNum;
    }

    public long getPageNextNo() {
        return mPageNextNo;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public void setLoadMoreEnabled(boolean isLoadMoreEnable) {
        if (mLoadMoreAttacher != null) {
            // Enabling also restarts the attacher. Disabling only clears its flag.
            if (isLoadMoreEnable) {
                mLoadMoreAttacher.setLoadMoreEnabled(true);
                mLoadMoreAttacher.start();
            } else {
                mLoadMoreAttacher.setLoadMoreEnabled(false);
            }
        }
    }

    private void setUINoMoreText() {
        if (mLoadMoreView != null) {
            mLoadMoreView.noMoreText();
        }
    }

    public void setUILoading() {
        if (mLoadingView != null) {
            mLoadingView.setLoading(true);
        }
    }

    public void setUINoDataVisible(String msg) {
        if (mLoadingView != null) {
            mLoadingView.setNoDataVisible(msg);
        }
    }

    public void setUINoDataDrawable(int drawableId) {
        if (mLoadingView != null) {
            mLoadingView.setNoDataDrawable(drawableId);
        }
    }

    public void setUINoDataButtonVisible(String msg, LoadingView.OnLoadingViewClickNoDataListener l) {
        if (mLoadingView != null) {
            mLoadingView.setNoDataButtonShow(msg);
            mLoadingView.setOnNoDataViewListener(l);
        }
    }

    public void setUILoadFail(String msg) {
        if (mLoadingView != null) {
            mLoadingView.setLoadFailVisible(msg);
            mLoadingView.setOnLoadingViewListener(new LoadingView.OnLoadingViewClickFailListener() {

                @Override
                public void onClickFailView() {
                    // A retry from the failure view resets the cursor through loadFirstPageData
                    // and skips the cache.
                    loadFirstPageData(false);
                }
            });
        }
    }

    public void setUILoadFail() {
        if (mLoadingView != null){
            mLoadingView.setLoadFailVisible(true);
            mLoadingView.setOnLoadingViewListener(new LoadingView.OnLoadingViewClickFailListener() {

                @Override
                public void onClickFailView() {
                    // Same reset-and-reload retry as the variant with a message, with the default
                    // failure text.
                    loadFirstPageData(false);
                }
            });
        }
    }

    /**
     * Overrides the cursor directly. The next onLoadNextPageData call, from scrolling or
     * loadNextPageData, uses it as given.
     */
    public void setPageNextNo(long pageNextNo) {
        this.mPageNextNo = pageNextNo;
    }

    /**
     * Sets the counter that getPageNextNum and getPageNum both read. A value of 1 or less makes
     * isLoadFirstData true.
     */
    public void setPageNum(int pageNum) {
        this.mPageNextNum = pageNum;
    }

    public int getPageNum() {
        return mPageNextNum;
    }

    /**
     * pageNextNo and pageNum are the values at call time. l must get one onNext for each delivered
     * page for the cursor to advance.
     */
    protected abstract void onLoadFirstPageData(Listener<T> l, boolean isNeedCache, long pageNextNo, int pageNum, int pageSize);

    /**
     * Called both by scroll triggers and by loadNextPageData with the current cursor. A failure
     * must reach l.onError so load-more is enabled again.
     */
    protected abstract void onLoadNextPageData(Listener<T> l, long pageNextNo, int pageNum, int pageSize);
}
