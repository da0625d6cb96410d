/*
 * Tracks one dialog at a time for the whole app through a single shared instance, and keeps
 * progress dialogs on screen for a minimum time. Each show method moves to the activity's UI
 * thread, closes the currently tracked dialog through dismissDialogSync, builds the new one with
 * MaterialDialog.Builder, and records it. It also records a timestamp, which is nonzero only for
 * progress dialogs. dismissDialog reads that timestamp and either closes the dialog at once on the
 * UI thread or schedules a delayed close through MainThreadExecutor. Whenever the activity turns
 * out to be destroyed, the tracked reference is dropped instead of dismissed.
 */
package callara.client.android.uilibrary.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import callara.client.android.uilibrary.dialog.ui.MaterialDialog;
import callara.client.android.utils.Helper;
import callara.client.android.utils.executor.MainThreadExecutor;

public class DialogUtils {
    /**
     * The dialog most recently shown through this class. It becomes null once dismissed or once
     * its activity is found destroyed. Each show replaces it after closing the previous one.
     */
    private MaterialDialog mMaterialDialog;

    /**
     * Wall-clock milliseconds when the tracked progress dialog was shown. It is zero for button
     * dialogs and after a dismissal, and zero tells dismissDialog to skip the minimum display
     * delay.
     */
    private long mLastShowDialogTime = 0L;

    /**
     * Returns the one shared instance. The holder class is initialized on the first call, which
     * the JVM does lazily and only once, even across threads.
     */
    public static DialogUtils getInstance() {
        return DialogUtils.SingletonHolder.INSTANCE;
    }

    /**
     * Shows an indeterminate progress dialog on the activity's UI thread, and a null activity is
     * ignored. runOnUiThread runs the block at once when already on the UI thread and posts it
     * otherwise, so the dialog may appear after this method returns.
     */
    public void showProgressDialog(final Activity activity, final String content, final boolean isCancelable) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A destroyed activity gets no dialog; only the stale reference is dropped.
                    if (Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        // Closes the previously tracked dialog first, so two dialogs from this
                        // class do not stack on this activity.
                        dismissDialogSync(activity);
                        mMaterialDialog = new MaterialDialog.Builder(activity)
                                .content(content)
                                .cancelable(isCancelable)
                                .progress(true, 0)
                                .show();
                        // Stamping the show time arms the 700 ms minimum in dismissDialog. The
                        // button dialogs below store zero instead.
                        mLastShowDialogTime = System.currentTimeMillis();
                    }
                }
            });
        }
    }

    /**
     * Same flow as the cancelable overload, but it attaches a dismiss listener and does not set
     * cancelability, leaving the builder's own setting.
     */
    public void showProgressDialog(final Activity activity, final String content, final DialogInterface.OnDismissListener dismissListener) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new MaterialDialog.Builder(activity)
                                .content(content)
                                .dismissListener(dismissListener)
                                .progress(true, 0)
                                .show();
                        mLastShowDialogTime = System.currentTimeMillis();
                    }
                }
            });
        }
    }

    /**
     * Shows a content-only dialog with one positive button whose callback is wired through
     * onPositive.
     */
    public void showOneButtonDialog(final Activity activity, final String content,
                                    final String positiveText, final MaterialDialog.SingleButtonCallback buttonCallback) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new MaterialDialog.Builder(activity)
                                .content(content)
                                .positiveText(positiveText)
                                .onPositive(buttonCallback)
                                .show();
                        // Zero means dismissDialog closes this dialog right away instead of
                        // waiting out a minimum display time.
                        mLastShowDialogTime = 0L;
                    }
                }
            });
        }
    }

    /**
     * Same as the previous overload with a title added.
     */
    public void showOneButtonDialog(final Activity activity, final String title, final String content,
                                    final String positiveText, final MaterialDialog.SingleButtonCallback buttonCallback) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new MaterialDialog.Builder(activity)
                                .title(title)
                                .content(content)
                                .positiveText(positiveText)
                                .onPositive(buttonCallback)
                                .show();
                        mLastShowDialogTime = 0L;
                    }
                }
            });
        }
    }

    /**
     * Differs from the titled one-button overload only by passing cancelable(false) to the
     * builder.
     */
    public void showOneButtonNoCancelDialog(final Activity activity, final String title, final String content,
                                    final String positiveText, final MaterialDialog.SingleButtonCallback buttonCallback) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new MaterialDialog.Builder(activity)
                                .title(title)
                                .content(content)
                                .cancelable(false)
                                .positiveText(positiveText)
                                .onPositive(buttonCallback)
                                .show();
                        mLastShowDialogTime = 0L;
                    }
                }
            });
        }
    }

    /**
     * Two-button dialog with a title and no content text. Each button gets its own callback.
     */
    public void showTwoButtonDialog(final Activity activity, final String title,
         final String positiveText, final String negativeText,
         final MaterialDialog.SingleButtonCallback positiveButtonCallback, final MaterialDialog.SingleButtonCallback negativeButtonCallback) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new MaterialDialog.Builder(activity)
                                .title(title)
                                .positiveText(positiveText)
                                .negativeText(negativeText)
                                .onPositive(positiveButtonCallback)
                                .onNegative(negativeButtonCallback)
                                .show();
                        mLastShowDialogTime = 0L;
                    }
                }
            });
        }
    }

    /**
     * Applies the one color resource to both the positive and the negative button.
     */
    public void showTwoButtonDialog(final Activity activity, final String title,
                                    final String positiveText, final String negativeText, final int buttonColorRes,
                                    final MaterialDialog.SingleButtonCallback positiveButtonCallback, final MaterialDialog.SingleButtonCallback negativeButtonCallback) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new MaterialDialog.Builder(activity)
                                .title(title)
                                .negativeColorRes(buttonColorRes)
                                .positiveColorRes(buttonColorRes)
                                .positiveText(positiveText)
                                .negativeText(negativeText)
                                .onPositive(positiveButtonCallback)
                                .onNegative(negativeButtonCallback)
                                .show();
                        mLastShowDialogTime = 0L;
                    }
                }
            });
        }
    }

    /**
     * Two-button dialog carrying both a title and content.
     */
    public void showTwoButtonDialog(final Activity activity, final String title, final String content,
                                    final String positiveText, final String negativeText,
                                    final MaterialDialog.SingleButtonCallback positiveButtonCallback,
                                    final MaterialDialog.SingleButtonCallback negativeButtonCallback) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new MaterialDialog.Builder(activity)
                                .title(title)
                                .content(content)
                                .positiveText(positiveText)
                                .negativeText(negativeText)
                                .onPositive(positiveButtonCallback)
                                .onNegative(negativeButtonCallback)
                                .show();
                        mLastShowDialogTime = 0L;
                    }
                }
            });
        }
    }

    /**
     * Same as the title-and-content overload, plus an explicit cancelable flag.
     */
    public void showTwoButtonDialog(final Activity activity, final String title, final String content,
                                    final String positiveText, final String negativeText, final boolean isCancelable,
                                    final MaterialDialog.SingleButtonCallback positiveButtonCallback,
                                    final MaterialDialog.SingleButtonCallback negativeButtonCallback) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new MaterialDialog.Builder(activity)
                                .title(title)
                                .content(content)
                                .positiveText(positiveText)
                                .negativeText(negativeText)
                                .cancelable(isCancelable)
                                .onPositive(positiveButtonCallback)
                                .onNegative(negativeButtonCallback)
                                .show();
                        mLastShowDialogTime = 0L;
                    }
                }
            });
        }
    }

    /**
     * Closes the tracked dialog, but a progress dialog shown less than 700 ms ago is closed only
     * when 700 ms have passed since it appeared. This destroyed check runs on the caller's thread,
     * while both close paths run later. Shows or dismissals can happen in between, which is why
     * the inner tasks check the state again.
     */
    public void dismissDialog(final Activity activity) {
        if (Helper.isDestroyedActivity(activity)) {
            mMaterialDialog = null;
        } else {
            // Example: a progress dialog stamped at 1000 and dismissed at 1300 has 300 ms elapsed,
            // which is under 700. The close is delayed by 700 - 300 = 400 ms and lands at 1700.
            // Dismissed at 1800, it would close at once. A zero stamp always takes the immediate
            // branch.
            long currentTime = System.currentTimeMillis();
            // Keep a progress dialog visible for at least 700 ms before dismissing it
            if (mLastShowDialogTime > 0 && currentTime - mLastShowDialogTime < 700) {
                // Captures the dialog being closed, so the delayed task can tell whether a newer
                // show replaced it while it waited.
                final MaterialDialog dialog = mMaterialDialog;
                // The delay passed below is what remains of the 700 ms window counted from the
                // show time.
                MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Another tracked dialog here means a show ran during the delay, so this
                        // late task must not close or drop that newer dialog.
                        if (mMaterialDialog != dialog) {
                            return;
                        }
                        // A zero time here means a dismiss already ran during the delay.
                        if (Helper.isDestroyedActivity(activity) || mLastShowDialogTime == 0) {
                            mMaterialDialog = null;
                            mLastShowDialogTime = 0;
                        } else {
                            try {
                                // A dialog that is no longer showing keeps its reference here, and
                                // only the stamp is cleared by finally.
                                if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
                                    mMaterialDialog.dismiss();
                                    mMaterialDialog = null;
                                }
                            } catch (Exception e) {
                                // An exception from isShowing or dismiss is swallowed and the
                                // reference stays set. The finally block still clears the stamp,
                                // so a later dismiss takes the immediate path.
                                return;
                            } finally {
                                mLastShowDialogTime = 0;
                            }
                        }
                    }
                }, (700 - (currentTime - mLastShowDialogTime)));
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread because the activity may have been
                        // destroyed since the call was posted. A button dialog (time zero) is
                        // closed here as well.
                        if (Helper.isDestroyedActivity(activity)) {
                            mMaterialDialog = null;
                            mLastShowDialogTime = 0;
                        } else {
                            try {
                                // Same close steps as the delayed branch.
                                if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
                                    mMaterialDialog.dismiss();
                                    mMaterialDialog = null;
                                }
                            } catch (Exception e) {
                                // The exception is swallowed here as well, and finally still
                                // zeroes the stamp.
                                return;
                            } finally {
                                mLastShowDialogTime = 0;
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Closes the tracked dialog on the calling thread with no minimum delay. Every show method
     * runs it on the UI thread before building the replacement. A delayed dismiss still pending
     * afterwards finds either a different reference or a zero stamp, so it closes nothing new.
     */
    public void dismissDialogSync(final Activity activity) {
        if (Helper.isDestroyedActivity(activity)) {
            // On a destroyed activity only the reference is dropped, and the stamp is left as it
            // is.
            mMaterialDialog = null;
        } else {
            try {
                // If isShowing or dismiss throws, the exception is ignored and the reference is
                // not cleared.
                if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
                    mMaterialDialog.dismiss();
                    mMaterialDialog = null;
                }
            } catch (Exception e) {
            }

            // Reset even when nothing was showing or dismiss threw. A progress show that follows
            // stamps a fresh time right after this call.
            mLastShowDialogTime = 0;
        }
    }

    /**
     * Returns true only when a tracked dialog exists and is currently showing. A destroyed
     * activity yields false and also drops the reference. Runs on the calling thread without
     * posting.
     */
    public boolean isDialogShowing(final Activity activity) {
        boolean isDialogShowing = false;
        if (Helper.isDestroyedActivity(activity)) {
            mMaterialDialog = null;
        } else {
            if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
                isDialogShowing = true;
            }
        }
        return isDialogShowing;
    }

    /**
     * Holder idiom: INSTANCE is built when this nested class is first initialized, which happens
     * on the first getInstance call.
     */
    private static class SingletonHolder {
        public static final DialogUtils INSTANCE = new DialogUtils();
    }
}
