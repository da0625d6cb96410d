/*
 * Base activity that locks screens to portrait, tracks each one in ActivitiesHelper from creation
 * until destruction, and reports page start and end to MobclickAgent as it resumes and pauses.
 * While the activity is resumed, a connectivity receiver is registered; it calls the onCheckData
 * hook when the network goes from unavailable to available, and onResume also calls that hook.
 * Subclasses also get onPostCreate, run on the first onStart, and onRelease, run after finish.
 * Helper methods post runnables to the main thread or to one of two background executor
 * singletons.
 */
package callara.client.android.library;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.Helper;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;

public abstract class BaseActivity extends FragmentActivity {
    private static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    private NetworkBroadcastReceiver mNetworkBroadcastReceiver;
    private boolean mCalledOnPostCreate;
    /**
     * Seeded in onCreate and rewritten by the receiver, so only an offline-to-online change
     * triggers a reload.
     */
    private boolean mLastNetworkStatus;
    private boolean isVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The check skips the call when the requested orientation is already portrait.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mLastNetworkStatus = NetworkUtils.isNetworkAvailable(getContext());
        ActivitiesHelper.getInstance().addActivity(this);
    }

    private void registerNetworkReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(CONNECTIVITY_CHANGE_ACTION);
            intentFilter.setPriority(1000);

            // A new receiver is created on every resume, and onPause unregisters it, so one is
            // registered at a time; registration failures are swallowed and leave the activity
            // without network callbacks.
            mNetworkBroadcastReceiver = new NetworkBroadcastReceiver();
            registerReceiver(mNetworkBroadcastReceiver, intentFilter);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag makes onPostCreate run once per instance, not again when the activity restarts
        // after being stopped.
        if (!mCalledOnPostCreate) {
            mCalledOnPostCreate = true;
            onPostCreate();
        }
    }

    protected void onPostCreate() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);

        // Subclasses reload on every resume, before the receiver is registered.
        onCheckData();
        registerNetworkReceiver();
    }

    public boolean isVisible() {
        return isVisible;
    }

    protected void onCheckData() {
    }

    public void checkData() {
        onCheckData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
        KeyBoardUtils.hideSoftInput(this);

        try {
            // This is wrapped because unregisterReceiver throws if registration failed or the
            // receiver is not registered; the exception is ignored.
            unregisterReceiver(mNetworkBroadcastReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    public void finish() {
        KeyBoardUtils.hideSoftInput(this);
        super.finish();
        // onRelease runs only when finish is called, not when the system destroys the activity.
        onRelease();
    }

    protected void onRelease() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActivitiesHelper.getInstance().removeActivity(this);
    }

    public boolean isDestroyedActivity(){
        return Helper.isDestroyedActivity(this);
    }

    /**
     * This returns the application context, which the network checks use, not the activity itself.
     */
    protected Context getContext() {
        return getApplicationContext();
    }

    protected Activity getActivity() {
        return this;
    }

    /**
     * A null runnable is ignored, and the delay is passed to the main-thread executor unchanged.
     */
    public void runOnUiThread(Runnable runnable, long delay) {
        if (runnable != null) {
            MainThreadExecutor.getInstance().executeDelayed(runnable, delay);
        }
    }

    /**
     * The background and async variants go to different executor singletons.
     */
    public void runOnBackgroundThread(Runnable runnable) {
        if (runnable != null) {
            AsyncQueueExecutor.getInstance().execute(runnable);
        }
    }
    public void runOnBackgroundThread(Runnable runnable, long delay) {
        if (runnable != null) {
            AsyncQueueExecutor.getInstance().executeDelayed(runnable, delay);
        }
    }

    public void runOnAsyncThread(Runnable runnable) {
        if (runnable != null) {
            AsyncExecutor.getInstance().execute(runnable);
        }
    }

    public void runOnAsyncThread(Runnable runnable, long delay) {
        if (runnable != null) {
            AsyncExecutor.getInstance().executeDelayed(runnable, delay);
        }
    }

    private class NetworkBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), CONNECTIVITY_CHANGE_ACTION)) {
                boolean currNetworkStatus = NetworkUtils.isNetworkAvailable(getContext());
                // Reload data once the network comes back
                if (!mLastNetworkStatus && currNetworkStatus) {
                    onCheckData();
                }
                // The status is stored on every connectivity broadcast, so going online, offline,
                // then online calls onCheckData for each return to online.
                mLastNetworkStatus = currNetworkStatus;
            }
        }

    }
}
