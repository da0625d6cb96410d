/*
 * Wraps a scheduled thread pool so work can run at once or after a delay. The protected
 * constructor lets a subclass supply its own pool and keep these methods.
 */
package callara.client.android.utils.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A pool of background threads for work that may run side by side (network, gallery scans).
 */
public class AsyncExecutor implements Executor {

    /**
     * Four threads, so at most four tasks run at once and later ones wait in the pool's queue.
     */
    private static final AsyncExecutor INSTANCE = new AsyncExecutor(Executors.newScheduledThreadPool(4));

    private final ScheduledExecutorService mExecutor;

    protected AsyncExecutor(ScheduledExecutorService executor) {
        mExecutor = executor;
    }

    public static AsyncExecutor getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }

    public void executeDelayed(Runnable runnable, long delayMillis) {
        // The returned future is dropped, so a delayed task can't be cancelled through this class.
        mExecutor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }
}
