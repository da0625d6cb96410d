package callara.client.android.uilibrary.mugen;

/**
 * Watches a list's scrolling and calls onLoadMore when the last visible position comes within
 * the trigger offset of the end. Subclasses hook the list in init(), which start() runs once; a
 * scroll listener set here still gets every scroll event.
 *
 * @param <V> the list view
 * @param <L> its scroll listener type
 */
public abstract class BaseAttacher<V, L> {

    private static final int DEFAULT_TRIGGER_OFFSET = 2;

    protected final V mAdapterView;

    protected final MugenCallbacks mMugenCallbacks;

    protected L mOnScrollListener;

    protected boolean mIsLoadMoreEnabled = true;

    protected int mTriggerOffset = DEFAULT_TRIGGER_OFFSET;

    private boolean mIsStarted;

    public BaseAttacher(V adapterView, MugenCallbacks callbacks) {
        mAdapterView = adapterView;
        mMugenCallbacks = callbacks;
    }

    protected abstract void init();

    /**
     * Hooks the list on the first call; later calls (the loader calls this again each time it
     * re-enables loading) change nothing, so a RecyclerView never gets its listener twice.
     */
    public BaseAttacher start() {
        if (!mIsStarted) {
            mIsStarted = true;
            init();
        }
        return this;
    }

    public L getOnScrollListener() {
        return mOnScrollListener;
    }

    public BaseAttacher setOnScrollListener(L onScrollListener) {
        mOnScrollListener = onScrollListener;
        return this;
    }

    public BaseAttacher setLoadMoreOffset(int triggerOffset) {
        mTriggerOffset = triggerOffset;
        return this;
    }

    public boolean isLoadMoreEnabled() {
        return mIsLoadMoreEnabled;
    }

    public BaseAttacher setLoadMoreEnabled(boolean isLoadMoreEnabled) {
        mIsLoadMoreEnabled = isLoadMoreEnabled;
        return this;
    }
}
