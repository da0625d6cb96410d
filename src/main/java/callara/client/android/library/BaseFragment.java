/*
 * Fragment base class that runs subclass hooks at set lifecycle points and refreshes data when the
 * network comes back. onCreate records whether the network is available. Each onResume reports the
 * page start to Umeng analytics under the class's simple name. It calls onPostCreate only on the
 * first resume since creation, calls onCheckData, and then registers a connectivity receiver,
 * which onPause unregisters. onDestroy calls onRelease, which clears the first-resume flag. The
 * run helpers pass non-null runnables to the activity's UI thread or to executor singletons.
 */
package callara.client.android.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;

public class BaseFragment extends Fragment {
    /**
     * The connectivity broadcast action; onReceive checks it again, so only this action changes
     * the stored network state.
     */
    private static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    private View mRootView;

    /**
     * Last known availability; the receiver compares each new reading with it, so false then true
     * calls onCheckData, while true then true or true then false does not.
     */
    private boolean mLastNetworkStatus;
    private NetworkBroadcastReceiver mNetworkBroadcastReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the starting value, so the first broadcast after registering counts as a reconnect
        // only if the network was down at creation.
        mLastNetworkStatus = NetworkUtils.isNetworkAvailable(getContext());
    }

    @Override
    public void onViewCreated (View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
    }

    public View getRootView() {
        return mRootView;
    }

    /**
     * Returns the activity's application context while attached, otherwise BaseApplication.app, so
     * a context is still available after detach.
     */
    public Context getContext() {
        return getActivity() != null ? getActivity().getApplicationContext() : BaseApplication.app;
    }

    /**
     * Each call builds a new receiver and registers it on the hosting activity with priority 1000;
     * any exception is caught, for example a NullPointerException when getActivity() returns null.
     */
    private void registerNetworkReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(CONNECTIVITY_CHANGE_ACTION);
            filter.setPriority(1000);
            mNetworkBroadcastReceiver = new NetworkBroadcastReceiver();
            getActivity().registerReceiver(mNetworkBroadcastReceiver, filter);
        } catch (Exception e) {}
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(getClass().getSimpleName());

        // The flag makes onPostCreate run once per creation even though onResume runs on every
        // return to the foreground.
        if (!mCalledOnPostCreate) {
            mCalledOnPostCreate = true;
            onPostCreate();
        }

        // Runs on every resume, and also from checkData and on a reconnect, so subclass versions
        // must cope with repeated calls.
        onCheckData();

        // Registered after the hooks on each resume and paired with the unregister in onPause.
        registerNetworkReceiver();
    }

    /**
     * Set on the first onResume and cleared only by onRelease.
     */
    private boolean mCalledOnPostCreate;
    /**
     * Hook that runs once on the first resume after creation, when the view exists and the
     * activity is attached.
     */
    protected void onPostCreate() {

    }

    protected void onCheckData() {

    }


    /**
     * Lets outside callers trigger the same refresh hook that resume and reconnect use.
     */
    public void checkData() {
        onCheckData();
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Exceptions are caught, for example when the activity is gone or the receiver was
            // never registered.
            getActivity().unregisterReceiver(mNetworkBroadcastReceiver);
        } catch (Exception e) {}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        onRelease();
    }

    /**
     * Subclasses that override this should call super, or onPostCreate will not run again after
     * the fragment is recreated.
     */
    protected void onRelease() {

        mCalledOnPostCreate = false;


    }

    /**
     * Does nothing when the runnable is null or the fragment is detached; the activity is checked
     * again at run time because the fragment can detach between posting and running.
     */
    protected void runOnUiThread(final Runnable runnable) {
        if (runnable != null && this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    if (BaseFragment.this.getActivity() == null) {
                        return;
                    }
                    runnable.run();
                }
            });
        }
    }

    /**
     * The delayed form goes through MainThreadExecutor and checks only that the action is not
     * null.
     */
    public void runOnUiThread(Runnable action, long delayMillis) {
        if (action != null) {
            MainThreadExecutor.getInstance().executeDelayed(action, delayMillis);
        }
    }

    /**
     * Background helpers pass non-null actions to the AsyncQueueExecutor or AsyncExecutor
     * singleton, with or without a delay.
     */
    public void runOnBackgroundThread(Runnable action) {
        if (action != null) {
            AsyncQueueExecutor.getInstance().execute(action);
        }
    }

    public void runOnBackgroundThread(Runnable action, long delayMillis) {
        if (action != null) {
            AsyncQueueExecutor.getInstance().executeDelayed(action, delayMillis);
        }
    }

    public void runOnAsyncThread(Runnable action) {
        if (action != null) {
            AsyncExecutor.getInstance().execute(action);
        }
    }

    public void runOnAsyncThread(Runnable action, long delayMillis) {
        if (action != null) {
            AsyncExecutor.getInstance().executeDelayed(action, delayMillis);
        }
    }


    private class NetworkBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), CONNECTIVITY_CHANGE_ACTION)) {
                boolean currentNetworkStatus = NetworkUtils.isNetworkAvailable(BaseFragment.this.getContext());

                // Only a change from unavailable to available triggers a refresh.
                if (!mLastNetworkStatus && currentNetworkStatus) {
                    onCheckData();
                }

                mLastNetworkStatus = currentNetworkStatus;
            }
        }
    }
}
