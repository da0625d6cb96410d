package callara.client.android.utils.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread of its own for requests that must reach the server in order (statistics).
 */
public class AsyncQueueExecutorWithHttp {

    private static final AsyncQueueExecutorWithHttp INSTANCE = new AsyncQueueExecutorWithHttp();

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static AsyncQueueExecutorWithHttp getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
