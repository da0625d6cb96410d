/*
 * Builder setters only record values. show() passes the Builder to the constructor, which maps its
 * fields onto AlertDialog setters, and then shows the result. The constructor keeps the Builder in
 * mBuilder, and button clicks and list taps read their callbacks from it when they happen, so the
 * Builder stays shared with the dialog for its life. Button colours are applied in onCreate, after
 * show() has made the dialog build its views.
 */
package callara.client.android.uilibrary.dialog.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

/**
 * A dialog put together by its Builder: title, content, a positive and a negative button, and
 * below the content one of a custom layout, a list of items or a progress bar. A button or an item
 * tap calls its callbacks, then closes the dialog.
 */
public class MaterialDialog extends AlertDialog {

    private final Builder mBuilder;

    private View mCustomView;

    /**
     * One listener serves both buttons and tells them apart by which. For each button the
     * ButtonCallback runs first, then the matching SingleButtonCallback; both may be set and both
     * are called.
     */
    private final DialogInterface.OnClickListener mButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == BUTTON_POSITIVE) {
                if (mBuilder.callback != null) {
                    mBuilder.callback.onPositive(MaterialDialog.this);
                }
                if (mBuilder.onPositiveCallback != null) {
                    mBuilder.onPositiveCallback.onClick(MaterialDialog.this, DialogAction.POSITIVE);
                }
            } else if (which == BUTTON_NEGATIVE) {
                if (mBuilder.callback != null) {
                    mBuilder.callback.onNegative(MaterialDialog.this);
                }
                if (mBuilder.onNegativeCallback != null) {
                    mBuilder.onNegativeCallback.onClick(MaterialDialog.this, DialogAction.NEGATIVE);
                }
            }
        }
    };

    /**
     * Each content choice is read once here, but callbacks are looked up on the Builder at click
     * time. Changing a callback on the Builder after show() therefore changes what a later click
     * calls.
     */
    protected MaterialDialog(Builder builder) {
        super(builder.context);
        mBuilder = builder;
        Context context = builder.context;
        if (builder.title != null) {
            setTitle(builder.title);
        }
        if (builder.content != null) {
            setMessage(builder.content);
        }
        setCancelable(builder.cancelable);
        setOnDismissListener(builder.dismissListener);
        // A button is added only when its text is non-null; leaving the text unset leaves that
        // button out.
        if (builder.positiveText != null) {
            setButton(BUTTON_POSITIVE, builder.positiveText, mButtonListener);
        }
        if (builder.negativeText != null) {
            setButton(BUTTON_NEGATIVE, builder.negativeText, mButtonListener);
        }
        // Zero means no layout, as resource ids are never zero. The checks give one body only: a
        // custom view wins over items and items over progress, so setting both customView and
        // items shows just the layout.
        if (builder.customViewRes != 0) {
            // With a null root the inflated view gets no parent, and the layout parameters on its
            // XML root are not applied.
            mCustomView = LayoutInflater.from(context).inflate(builder.customViewRes, null);
            if (builder.wrapInScroll) {
                // The ScrollView lets a layout taller than the dialog scroll; getCustomView still
                // returns the inflated layout, not the wrapper.
                ScrollView scrollView = new ScrollView(context);
                scrollView.addView(mCustomView);
                setView(scrollView);
            } else {
                setView(mCustomView);
            }
        } else if (builder.items != null) {
            ListView listView = new ListView(context);
            // The adapter is built over builder.items, so an item's position is also its index in
            // that array.
            listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, builder.items));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mBuilder.listCallback != null) {
                        // The callback gets the tapped row's view, its position and the text
                        // items[position].
                        mBuilder.listCallback.onSelection(MaterialDialog.this, view, position, mBuilder.items[position]);
                    }
                    // Rows are not dialog buttons, so this closes the dialog by hand, after the
                    // callback has run.
                    dismiss();
                }
            });
            setView(listView);
        } else if (builder.progress) {
            // Indeterminate picks the spinner style; otherwise it is the horizontal bar whose
            // range max sets.
            ProgressBar progressBar = new ProgressBar(context, null, builder.indeterminate ?
                    android.R.attr.progressBarStyle : android.R.attr.progressBarStyleHorizontal);
            progressBar.setIndeterminate(builder.indeterminate);
            progressBar.setMax(builder.max);
            setView(progressBar);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The buttons exist only once the dialog has laid out its content.
        super.onCreate(savedInstanceState);
        // A colour id of 0 means unset and keeps the default colour. A set id is loaded as a
        // ColorStateList, so pressed and other states can have their own colours.
        if (mBuilder.positiveColorRes != 0) {
            getButton(BUTTON_POSITIVE).setTextColor(getContext().getResources().getColorStateList(mBuilder.positiveColorRes));
        }
        if (mBuilder.negativeColorRes != 0) {
            getButton(BUTTON_NEGATIVE).setTextColor(getContext().getResources().getColorStateList(mBuilder.negativeColorRes));
        }
    }

    /**
     * The view inflated from Builder.customView, or null without one.
     */
    public View getCustomView() {
        return mCustomView;
    }

    public interface SingleButtonCallback {
        void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which);
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    /**
     * Override the buttons you need; the others do nothing.
     */
    public static abstract class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }
    }

    public static class Builder {
        protected final Context context;
        protected CharSequence title;
        protected CharSequence content;
        protected CharSequence positiveText;
        protected CharSequence negativeText;
        protected int positiveColorRes;
        protected int negativeColorRes;
        /**
         * Dialogs close on back by default; cancelable(false) keeps them open.
         */
        protected boolean cancelable = true;
        protected boolean progress;
        protected boolean indeterminate;
        protected int max;
        protected DialogInterface.OnDismissListener dismissListener;
        protected SingleButtonCallback onPositiveCallback;
        protected SingleButtonCallback onNegativeCallback;
        protected ButtonCallback callback;
        protected int customViewRes;
        protected boolean wrapInScroll;
        protected CharSequence[] items;
        protected ListCallback listCallback;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder negativeText(CharSequence negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder positiveColorRes(int colorRes) {
            this.positiveColorRes = colorRes;
            return this;
        }

        public Builder negativeColorRes(int colorRes) {
            this.negativeColorRes = colorRes;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * An indeterminate spinner, or a bar running from 0 to max.
         */
        public Builder progress(boolean indeterminate, int max) {
            // Takes effect only when neither customView nor items was set, as the constructor
            // checks those first.
            this.progress = true;
            this.indeterminate = indeterminate;
            this.max = max;
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositiveCallback = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegativeCallback = callback;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            this.customViewRes = layoutRes;
            this.wrapInScroll = wrapInScrollView;
            return this;
        }

        /**
         * The array is kept as passed and used both as adapter data and for the text given to
         * ListCallback.
         */
        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            this.listCallback = callback;
            return this;
        }

        /**
         * Each call builds and shows a new dialog from the current values, so one Builder can show
         * several.
         */
        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
