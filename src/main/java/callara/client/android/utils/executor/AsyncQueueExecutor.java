package callara.client.android.utils.executor;

import java.util.concurrent.Executors;

/**
 * One background thread that runs its work in order: database and file work.
 */
public class AsyncQueueExecutor extends AsyncExecutor {

    private static final AsyncQueueExecutor INSTANCE = new AsyncQueueExecutor();

    private AsyncQueueExecutor() {
        super(Executors.newSingleThreadScheduledExecutor());
    }

    public static AsyncQueueExecutor getInstance() {
        return INSTANCE;
    }
}
