/*
 * Shows a dialog for editing a tally note. It opens with the keyboard requested and fills its
 * field from show(note). On confirm it dismisses itself and hands the field's text to the
 * OnNoteListener, while cancel only dismisses.
 */
package callara.client.android.petstar.ui.find.tools.tally;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import callara.client.android.petstar.R;

public class TallyNoteDialog  extends Dialog {
    private View mCancelView;
    private View mEnterView;
    private EditText mNoteEdit;
    private OnNoteListener mOnNoteListener;

    public TallyNoteDialog(Context context) {
        super(context);
    }

    public TallyNoteDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected TallyNoteDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching outside the dialog does not close it.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.tally_note_dialog);
        // SOFT_INPUT_STATE_VISIBLE asks for the keyboard as soon as the window appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        initView();
    }

    public void setOnNoteListener(OnNoteListener listener) {
        mOnNoteListener = listener;
    }

    private void initView() {
        mCancelView = findViewById(R.id.cancel);
        mEnterView = findViewById(R.id.ok);
        mNoteEdit = (EditText) findViewById(R.id.tally_note_edit);
        mNoteEdit.setCursorVisible(true);

        // Fully qualified: inside a Dialog the simple name resolves to DialogInterface.OnClickListener
        mEnterView.setOnClickListener(new callara.client.android.petstar.ui.publicview.OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                dismiss();
                // Dismisses first and then reports the text, which may be empty. If no listener is
                // set, the typed text is dropped.
                if (mOnNoteListener != null) {
                    mOnNoteListener.onNoteSave(mNoteEdit.getText().toString());
                }
            }
        });
        mCancelView.setOnClickListener(new callara.client.android.petstar.ui.publicview.OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                dismiss();
            }
        });
    }

    /**
     * super.show() must come first. The dialog's onCreate runs during the first show and assigns
     * mNoteEdit through initView, so setting text before it would touch a null field. A non-empty
     * note gets the cursor at its end, and a null or empty note leaves the field empty.
     */
    public void show(String note) {
        super.show();
        mNoteEdit.setText(note);
        if (!TextUtils.isEmpty(note)) {
            mNoteEdit.setSelection(note.length());
        }
    }

    public interface OnNoteListener {
        public void onNoteSave(String note);
    }
}
