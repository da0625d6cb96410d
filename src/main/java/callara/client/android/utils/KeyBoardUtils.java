/*
 * Shows and hides the soft keyboard through the Activity's InputMethodManager, and detects
 * keyboard visibility by watching global layout changes. listenKeyBoard attaches a
 * CustomOnGlobalLayoutListener to a view's tree observer and stores it in the view's tag.
 * clearKeyBoardListener later reads that tag to detach it, so both must be called on the same
 * view. The listener compares the window's visible bottom edge to a baseline captured shortly
 * after construction and reports show or hide through OnKeyBoardListener.
 */
package callara.client.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class KeyBoardUtils {

    private KeyBoardUtils() {
    }

    /**
     * Only Activity contexts are handled; any other Context makes this call do nothing.
     */
    public static void showSoftInput(Context context, View focusView) {
        if (context == null || focusView == null) {
            return;
        }

        if (context instanceof Activity) {
            showSoftInput((Activity) context, focusView);
        }
    }

    public static void showSoftInput(Activity activity, View focusView) {
        if (activity == null || focusView == null) {
            return;
        }

        // Lets the view take focus in touch mode before the keyboard is requested; focus itself is
        // not requested here.
        focusView.setFocusableInTouchMode(true);

        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is explicitly hidden.
        inputMethodManager.showSoftInput(focusView, InputMethodManager.SHOW_FORCED);
    }

    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }

        // With no focused view there is no window token to hide against, so nothing happens, not
        // even the soft input mode change.
        View focusView = activity.getCurrentFocus();
        if (focusView != null) {
            // Changing the window's soft input mode persists beyond this call and affects later
            // focus changes in this window.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Context context, View focusView) {
        if (context == null || focusView == null) {
            return;
        }

        if (context instanceof Activity) {
            hideSoftInput((Activity) context, focusView);
        }
    }

    public static void hideSoftInput(Activity activity, View focusView) {
        if (activity == null || focusView == null) {
            return;
        }

        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Focus moves to the given view, and that view's window token is used for the hide
        // request.
        focusView.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
    }

    public static View getActivityRoot(Activity activity) {
        // Returns the first child of the content frame, or null if the frame has no children.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static void listenKeyBoard(View focusView, OnKeyBoardListener listener) {
        if (focusView != null && listener != null) {
            CustomOnGlobalLayoutListener layoutListener = new CustomOnGlobalLayoutListener(focusView, listener);
            focusView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            // The tag holds the listener so clearKeyBoardListener can find it; this replaces any
            // tag the view already had.
            focusView.setTag(layoutListener);
        }
    }

    public static void clearKeyBoardListener(View focusView) {
        if (focusView != null && focusView.getTag() != null
                && focusView.getTag() instanceof CustomOnGlobalLayoutListener) {
            // Only detaches the observer; the tag still refers to the listener.
            focusView.getViewTreeObserver().removeGlobalOnLayoutListener(
                    (CustomOnGlobalLayoutListener) focusView.getTag());
        }
    }

    public static interface OnKeyBoardListener {
        public void onKeyBoardShow(int softKeyboardHeight);

        public void onKeyBoardHide();
    }

    public static class CustomOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private int mSoftKeyBoardHeight = 0;
        /**
         * The window's bottom edge with no keyboard, captured 100 ms after construction; it is 0
         * until then.
         */
        int mRootBottom;
        /**
         * A value of 0 means no layout has been seen yet.
         */
        private int mLastVisibleHeight = 0;
        private OnKeyBoardListener mOnKeyBoardListener;

        private View mActivityRoot;

        public CustomOnGlobalLayoutListener(final View activityRoot, OnKeyBoardListener listener) {
            mActivityRoot = activityRoot;
            mOnKeyBoardListener = listener;
            activityRoot.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Rect r = new Rect();
                    mActivityRoot.getWindowVisibleDisplayFrame(r);
                    mRootBottom = r.bottom;
                }
            }, 100);
        }

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            mActivityRoot.getWindowVisibleDisplayFrame(r);
            int visibleHeight = r.height();

            // The first layout only records the baseline height and reports nothing.
            if (mLastVisibleHeight == 0) {
                mLastVisibleHeight = visibleHeight;
                return;
            }

            // An unchanged visible height means the keyboard state did not change, so repeated
            // layouts fire no callbacks.
            if (mLastVisibleHeight == visibleHeight) {
                return;
            }

            mLastVisibleHeight = visibleHeight;

            // Example: a baseline bottom of 1920 and a current bottom of 1100 give 820. If a
            // layout change arrives before the delayed capture runs, mRootBottom is still 0 and
            // the result is negative.
            mSoftKeyBoardHeight = (mRootBottom - r.bottom);

            // Show fires only above a quarter of ScreenUtils.getScreenHeight. With a height of
            // 1920 the cut is 480, so 820 reports show, while a 100 px shrink reports neither show
            // nor hide.
            if (mSoftKeyBoardHeight > 0 && mSoftKeyBoardHeight > (ScreenUtils.getScreenHeight(mActivityRoot.getContext()) / 4)) {
                if (mOnKeyBoardListener != null) {
                    mOnKeyBoardListener.onKeyBoardShow(mSoftKeyBoardHeight);
                }
            } else if (mSoftKeyBoardHeight <= 0) {
                // Hide fires when the visible bottom is at or beyond the baseline bottom.
                if (mOnKeyBoardListener != null) {
                    mOnKeyBoardListener.onKeyBoardHide();
                }
            }
        }
    }
}
