package callara.client.android.uilibrary.calculator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A calculator keyboard: a grid of keys four to a row, labelled by setKeys. A tap reports the
 * key's position in that list, so the caller maps positions to keys.
 */
public class CalculatorView extends FrameLayout {

    private static final int COLUMN_COUNT = 4;

    private final KeyBoardView mKeyBoardView;

    private OnKeyClickListener mOnKeyClickListener;

    public CalculatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mKeyBoardView = new KeyBoardView(context);
        addView(mKeyBoardView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public KeyBoardView getKeyBoardView() {
        return mKeyBoardView;
    }

    public void setOnKeyClickListener(OnKeyClickListener listener) {
        mOnKeyClickListener = listener;
    }

    public interface OnKeyClickListener {
        void onKeyClick(int position);
    }

    public class KeyBoardView extends LinearLayout {

        KeyBoardView(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        /**
         * Replaces all keys; the key at index i goes to row i / 4, column i % 4.
         */
        public void setKeys(List<String> keys) {
            removeAllViews();
            LinearLayout row = null;
            for (int i = 0; i < keys.size(); i++) {
                if (i % COLUMN_COUNT == 0) {
                    row = new LinearLayout(getContext());
                    addView(row, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                }
                final int position = i;
                Button key = new Button(getContext());
                key.setText(keys.get(i));
                key.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnKeyClickListener != null) {
                            mOnKeyClickListener.onKeyClick(position);
                        }
                    }
                });
                row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
        }
    }
}
