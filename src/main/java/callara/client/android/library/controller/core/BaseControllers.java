/*
 * The four stage calls (start, next, complete, error) each post one listener call to the
 * main-thread executor, so a subclass can report from inside a background job started through one
 * of the runTo methods. The listener and cancel state are read only when the posted call runs, not
 * when the stage is reported.
 */
package callara.client.android.library.controller.core;

import callara.client.android.utils.ClientException;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;

/**
 * Base of the controllers: runs their work on the background executors and hands each stage to
 * the controller's listener on the main thread, unless the controller has been cancelled.
 */
public class BaseControllers {

    protected void callStart(final Controller controller) {
        callListener(controller, new ListenerCall() {
            @Override
            public void call(Listener listener) {
                listener.onStart(controller);
            }
        });
    }

    /**
     * otherResults is forwarded as the varargs array, which is empty when the caller passes only
     * result.
     */
    protected void callNext(final Controller controller, final Object result, final Object... otherResults) {
        callListener(controller, new ListenerCall() {
            @Override
            public void call(Listener listener) {
                listener.onNext(controller, result, otherResults);
            }
        });
    }

    protected void callComplete(final Controller controller) {
        callListener(controller, new ListenerCall() {
            @Override
            public void call(Listener listener) {
                listener.onComplete(controller);
            }
        });
    }

    protected void callError(final Controller controller, final ClientException error) {
        callListener(controller, new ListenerCall() {
            @Override
            public void call(Listener listener) {
                listener.onError(controller, error);
            }
        });
    }

    /**
     * Work that may run beside other work (network, gallery).
     */
    protected void runToAsyncThread(Runnable runnable) {
        AsyncExecutor.getInstance().execute(runnable);
    }

    /**
     * Database and file work, one job after the other.
     */
    protected void runToAsyncCommandQueueWithIO(Runnable runnable) {
        AsyncQueueExecutor.getInstance().execute(runnable);
    }

    /**
     * Goes to the same serial queue as the method above, through its executeDelayed with
     * delayMillis.
     */
    protected void runToAsyncCommandQueueWithIO(Runnable runnable, int delayMillis) {
        AsyncQueueExecutor.getInstance().executeDelayed(runnable, delayMillis);
    }

    /**
     * The listener and cancel flag are read when the posted runnable runs on the main thread. A
     * cancel, or a listener removed, between reporting and delivery therefore drops the call
     * silently, and a null listener also drops it.
     */
    private void callListener(final Controller controller, final ListenerCall call) {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Listener listener = controller.getListener();
                if (listener != null && !controller.isCancel()) {
                    call.call(listener);
                }
            }
        });
    }

    /**
     * Lets the four stage methods share one main-thread and cancel-check path; they differ only in
     * which Listener method they invoke.
     */
    private interface ListenerCall {
        @SuppressWarnings("rawtypes")
        void call(Listener listener);
    }
}
