/*
 * Shows a message in a full-screen, focusable popup placed below a parent view, slides the text
 * down into place, and closes when tapped or when dismiss is called. Each show sets the text
 * first, so one instance can be reused for several messages.
 */
package callara.client.android.petstar.ui.publicview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import callara.client.android.petstar.R;

/**
 * Toast view
 */
public class ToastWindow {

    private PopupWindow      mPopupWindow;
    private View             mContentView;
    private TextView         mMessageView;
    private Context          mContext;

    public ToastWindow(final Context context) {
        mContext = context;
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.toast_window, null);
        mMessageView = (TextView) mContentView.findViewById(R.id.toast_tip);
        // The popup covers the whole window, so a tap anywhere on its root dismisses it.
        mPopupWindow = new PopupWindow(mContentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mContentView.findViewById(R.id.pop_root_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClickNotFast(View v) {
                dismiss();
            }
        });
    }

    public void show(final View parent, final String message) {
        mMessageView.setText(message);
        // Errors from showing or animating are swallowed, so a failed show leaves nothing on
        // screen and throws nothing.
        try {
            mPopupWindow.showAsDropDown(parent);
            // The text starts the height_25 dimension above its resting place and animates back to
            // zero offset.
            ObjectAnimator.ofFloat(mMessageView, "translationY", -mContext.getResources().getDimensionPixelSize(R.dimen.height_25), 0).start();
        } catch (Exception ex) {
        }
    }
    
    public void dismiss() {
        try {
            // Acting only while the popup is showing makes repeated calls harmless.
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
       } catch (Exception ex) {
       }
    }
}
