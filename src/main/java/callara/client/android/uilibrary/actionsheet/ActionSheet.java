/*
 * Builder collects the titles and the outside-touch flag into an arguments Bundle and keeps the
 * listener apart. show() hands both to a new fragment and shows it under the tag "actionSheet".
 * onCreateDialog then builds the button column from those arguments. onClick records in mIsCancel
 * whether an indexed button was tapped, and onDismiss reads that flag when the dialog closes, so
 * the listener sees onOtherButtonClick before onDismiss for the same tap.
 */
package callara.client.android.uilibrary.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A sheet of buttons at the bottom of the screen: the other buttons in order, then cancel. A tap
 * on another button reports its index, then every way of closing reports onDismiss, with isCancel
 * false only after such a tap.
 */
public class ActionSheet extends DialogFragment implements View.OnClickListener {

    private static final String ARG_CANCEL_BUTTON_TITLE = "cancel_button_title";
    private static final String ARG_OTHER_BUTTON_TITLES = "other_button_titles";
    private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";

    private ActionSheetListener mListener;

    /**
     * Starts true and is set false only in onClick for a tagged button. Closing by the cancel
     * button, the back key or an outside touch therefore reports isCancel true.
     */
    private boolean mIsCancel = true;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        LinearLayout panel = new LinearLayout(getActivity());
        panel.setOrientation(LinearLayout.VERTICAL);
        // Null when setOtherButtonTitles was never called; the sheet then has only the cancel
        // button.
        String[] titles = args.getStringArray(ARG_OTHER_BUTTON_TITLES);
        if (titles != null) {
            for (int i = 0; i < titles.length; i++) {
                Button button = new Button(getActivity());
                button.setText(titles[i]);
                // The tag is the button's index and is also what onClick uses to tell it from
                // cancel; for titles {"Copy", "Delete"}, tapping Delete reports index 1.
                button.setTag(i);
                button.setOnClickListener(this);
                panel.addView(button, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        Button cancelButton = new Button(getActivity());
        cancelButton.setText(args.getString(ARG_CANCEL_BUTTON_TITLE));
        cancelButton.setOnClickListener(this);
        panel.addView(cancelButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(panel);
        // getBoolean falls back to false, so outside touches leave the sheet open unless the
        // builder set the flag.
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE));
        Window window = dialog.getWindow();
        // Bottom gravity plus a full-width layout pins the panel to the bottom edge, across the
        // whole screen.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Only the other buttons carry their index as a tag; the cancel button has none.
        if (v.getTag() != null) {
            mIsCancel = false;
            if (mListener != null) {
                mListener.onOtherButtonClick(this, (Integer) v.getTag());
            }
        }
        // Both paths close the sheet. The state-loss variant still dismisses after the activity
        // has saved its state instead of throwing.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super lets DialogFragment finish its own dismissal first; the listener is told
        // afterwards, with the flag as onClick left it.
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDismiss(this, mIsCancel);
        }
    }

    public static class Builder {
        private final FragmentManager mFragmentManager;
        private final Bundle mArgs = new Bundle();
        private ActionSheetListener mListener;

        Builder(FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            mArgs.putString(ARG_CANCEL_BUTTON_TITLE, title);
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            mArgs.putStringArray(ARG_OTHER_BUTTON_TITLES, titles);
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mArgs.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, cancelable);
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mListener = listener;
            return this;
        }

        public ActionSheet show() {
            ActionSheet actionSheet = new ActionSheet();
            actionSheet.setArguments(mArgs);
            // The listener goes straight into the field, since the Bundle carries only the titles
            // and the flag.
            actionSheet.mListener = mListener;
            actionSheet.show(mFragmentManager, "actionSheet");
            return actionSheet;
        }
    }

    public interface ActionSheetListener {

        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }
}
