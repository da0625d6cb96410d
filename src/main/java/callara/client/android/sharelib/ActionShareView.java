/*
 * A bottom share sheet built as a DialogFragment. Builder.show creates it, copies the
 * outside-touch setting and marks it showing. onCreateDialog then inflates the layout and wires
 * the five platform items and the cancel button to one click handler, and onClick closes the sheet
 * before reporting the position. mShowing is set to true only by the builder and cleared on both
 * dismiss paths, so isShowing follows that lifecycle.
 */
package callara.client.android.sharelib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import callara.client.android.uilibrary.R;

/**
 * The share sheet at the bottom of the screen: a row of platforms and a cancel button. A tap on a
 * platform closes the sheet and gives the listener its position: 0 Weibo, 1 QQ, 2 QZone,
 * 3 WeChat, 4 Moments.
 */
public class ActionShareView extends DialogFragment implements View.OnClickListener {
    /**
     * An item's index in this array is the position passed to onItemClick, so reordering it
     * changes which platform each position means.
     */
    private static final int[] ITEM_IDS = {R.id.sina_layout, R.id.qq_layout, R.id.qq_zone_layout,
            R.id.wechat_layout, R.id.wechat_circle_layout};

    private boolean mCancelableOnTouchOutside;
    private boolean mShowing;
    private ActionShareListener mActionShareListener;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.share_view_layout, null);
        // All items and the cancel button share this fragment as their listener, and onClick tells
        // them apart by view id.
        for (int id : ITEM_IDS) {
            view.findViewById(id).setOnClickListener(this);
        }
        view.findViewById(R.id.cancle).setOnClickListener(this);

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Copied from the builder before show. A touch outside then ends in onDismiss.
        dialog.setCanceledOnTouchOutside(mCancelableOnTouchOutside);
        Window window = dialog.getWindow();
        // A white background, bottom gravity, full width and wrapped height make the dialog sit as
        // a sheet along the bottom edge of the screen.
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, for the cancel button too. Cancel matches no id in the loop below, so
        // it only closes the sheet.
        dismiss();
        // A tap on qq_zone_layout is found at index 2, so 2 is passed on. With no listener set,
        // nothing is reported.
        for (int position = 0; position < ITEM_IDS.length; position++) {
            if (ITEM_IDS[position] == v.getId() && mActionShareListener != null) {
                mActionShareListener.onItemClick(position);
            }
        }
    }

    public void setActionShareListener(ActionShareListener listener) {
        mActionShareListener = listener;
    }

    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public void dismiss() {
        // Cleared before super.dismiss, so isShowing is already false while the dismissal runs.
        mShowing = false;
        super.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Also reached by Back and by a touch outside.
        mShowing = false;
        super.onDismiss(dialog);
    }

    public static class Builder {
        private final FragmentManager mFragmentManager;
        private boolean mCancelableOnTouchOutside;

        private Builder(FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public ActionShareView show() {
            ActionShareView view = new ActionShareView();
            view.mCancelableOnTouchOutside = mCancelableOnTouchOutside;
            view.mShowing = true;
            // show commits a fragment transaction that runs later, so onCreateDialog has not yet
            // run when this returns. mShowing is set beforehand so that isShowing answers true at
            // once.
            view.show(mFragmentManager, "ActionShareView");
            return view;
        }
    }

    /**
     * Told which platform was tapped; subclasses override onItemClick.
     */
    public static class ActionShareListener {
        /**
         * The default does nothing, so a plain instance ignores taps.
         */
        public void onItemClick(int position) {
        }
    }
}
