package callara.client.android;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.utils.ClientException;
import callara.client.android.utils.executor.AsyncQueueExecutor;

/**
 * Test-side wait for the app's background work: runs the main looper until the condition holds
 * (controllers work on background executors and call back on the main thread).
 */
public class Await {

    public static void until(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting: " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the app's database and file queue has run all it was given, then runs the main
     * looper, so that no event the queue posted to the main thread is left for the next test (the
     * app's event bus outlives a test, and a main-thread delivery dropped with the looper's queue
     * would hold back all later ones).
     */
    public static void queueDone() throws Exception {
        AtomicBoolean ran = new AtomicBoolean();
        AsyncQueueExecutor.getInstance().execute(() -> ran.set(true));
        until("the app's queue", ran::get);
    }

    /** A controller job's listener that keeps what the job hands it on the main thread. */
    public static class Result<V> extends Listener<V> {
        public V value;
        private ClientException error;
        private boolean done;

        @Override
        public void onNext(Controller controller, V result, Object... otherResults) {
            value = result;
        }

        @Override
        public void onComplete(Controller controller) {
            done = true;
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            error = e;
            done = true;
        }

        /** Waits for the job to end and gives its error (null when it completed). */
        public ClientException awaitError() throws Exception {
            until("the listener called", () -> done);
            return error;
        }

        /** Waits for the job to end without an error and gives its result. */
        public V get() throws Exception {
            assertNull(awaitError());
            return value;
        }
    }
}
