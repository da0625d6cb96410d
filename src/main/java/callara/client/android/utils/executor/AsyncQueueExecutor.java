package callara.client.android.utils.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One background thread that runs its work in order: database and file work.
 */
public class AsyncQueueExecutor implements Executor {

    private static final AsyncQueueExecutor INSTANCE = new AsyncQueueExecutor();

    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();

    public static AsyncQueueExecutor getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }

    public void executeDelayed(Runnable runnable, long delayMillis) {
        mExecutor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }
}
