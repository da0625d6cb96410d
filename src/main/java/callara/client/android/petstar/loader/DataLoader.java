/*
 * Wraps a subclass's data request in an internal listener that keeps a loading flag and drives an
 * optional LoadingView and PullToRefreshView, then forwards each callback to an optional delegate
 * listener. Callers attach views and the delegate through the setters and then call loadData,
 * which hands that internal listener to the subclass's onLoadData. Results come back through the
 * listener. isLoading is set in onStart and cleared in onComplete or onError. The click handlers
 * on the failure view call loadData again without cache.
 */
package callara.client.android.petstar.loader;

import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.uilibrary.loadingview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.utils.ClientException;
import callara.client.android.utils.executor.MainThreadExecutor;

/**
 * 数据加载
 */
public abstract class DataLoader<T> {

    private LoadingView mLoadingView;
    private PullToRefreshView mPullToRefreshView;

    private boolean isLoading;
    private Listener<T> mDelegateListener;

    /**
     * Passed to every onLoadData call. Each callback updates this loader's flag or views where
     * needed and then forwards to the delegate, which may be null.
     */
    private Listener<T> mListener = new Listener<T>() {

        @Override
        public void onStart(Controller controller) {
            isLoading = true;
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

        // Only a cache miss switches the LoadingView to its loading text. A cached result goes
        // straight to the delegate and leaves the view as it is.
        @Override
        public void onCacheFail(Controller controller) {
            if (mLoadingView != null) {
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
        }

        @Override
        public void onComplete(Controller controller) {
            isLoading = false;

            if (mLoadingView != null) {
                mLoadingView.setLoading(false);
            }

            // Ending the pull-to-refresh animation is posted to the main thread 300 ms later
            // instead of being done now. onError uses a 200 ms delay.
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
            // Unlike onComplete, an error leaves the LoadingView unchanged. setUILoadFail can
            // switch it to a failure state with a retry.
            isLoading = false;

            if (mPullToRefreshView != null) {
                MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullToRefreshView.setRefreshComplete();
                    }
                }, 200);
            }

            if (mDelegateListener != null) {
                mDelegateListener.onError(controller, e);
            }
        }
    };

    public void setDepositLoadingView(LoadingView loadingView) {
        mLoadingView = loadingView;
    }

    public void setDepositPullToRefreshView(PullToRefreshView pullToRefreshView) {
        mPullToRefreshView = pullToRefreshView;
    }

    public void setDelegateLoadListener(Listener<T> l) {
        mDelegateListener = l;
    }

    /**
     * isNeedCache is passed straight to onLoadData. Nothing here checks isLoading, so callers that
     * must avoid overlapping requests can test isLoadingData first.
     */
    public void loadData(boolean isNeedCache) {
        onLoadData(mListener, isNeedCache);
    }

    public boolean isLoadingData() {
        return isLoading;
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

    public void setUINoDataDrawable(int id) {
        if (mLoadingView != null) {
            mLoadingView.setNoDataDrawable(id);
        }
    }

    public void setUINoDataButtonVisible(String msg, LoadingView.OnLoadingViewClickNoDataListener l) {
        if (mLoadingView != null) {
            mLoadingView.setNoDataButtonShow(msg);
            mLoadingView.setOnNoDataViewListener(l);
        }
    }

    /**
     * Tapping the failure view reloads with isNeedCache false, and the reload goes through the
     * same internal listener, so the flag and views update again.
     */
    public void setUILoadFail(String msg) {
        if (mLoadingView != null) {
            mLoadingView.setLoadFailVisible(msg);
            mLoadingView.setOnLoadingViewListener(new LoadingView.OnLoadingViewClickFailListener() {

                @Override
                public void onClickFailView() {
                    loadData(false);
                }
            });
        }
    }

    public void setUILoadFail() {
        if (mLoadingView != null) {
            mLoadingView.setLoadFailVisible(true);
            mLoadingView.setOnLoadingViewListener(new LoadingView.OnLoadingViewClickFailListener() {

                @Override
                public void onClickFailView() {
                    loadData(false);
                }
            });
        }
    }

    /**
     * Subclasses start the request here and must report through l for the flag and the attached
     * views to update.
     */
    protected abstract void onLoadData(Listener<T> l, boolean isNeedCache);
}
