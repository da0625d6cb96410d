/*
 * Handle for one asynchronous request. It carries the listener that receives callbacks, the call's
 * arguments for the listener to read back, and a tag taken from System.nanoTime at construction.
 */
package callara.client.android.library.controller.core;

public class Controller {
    private final String mTag;

    /**
     * volatile, so a listener swapped by setListener on one thread is seen by the IO task.
     */
    private volatile Listener<?> mListener;
    private Object[] mParams;

    private boolean isCancel;

    public Controller(Listener<?> listener, Object... params) {
        mListener = listener;
        mParams = params;
        mTag = String.valueOf(System.nanoTime()); //System.nanoTime()时间具体到微秒、纳秒等，可做唯一标识；System.currentTimeMillis()时间只具体到毫秒；
    }

    public Object[] getParams() {
        return mParams;
    }

    public Listener<?> getListener() {
        return mListener != null ? mListener : null;
    }

    public void setListener(Listener<?> listener) {
        mListener = listener;
    }

    private void clearListener() {
        if (mListener != null) {
            mListener = null;
        }
    }

    public boolean isCancel() {
        return isCancel;
    }

    public String getTag() {
        return mTag;
    }
}
