package callara.client.android.petstar.ui.find.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import callara.client.android.petstar.R;

/**
 * The dosage keyboard view of DrugsDosageActivity (a view, despite its name). The screen marks
 * the mg and ml unit keys pressed itself, like a pair of radio buttons, so this view draws those
 * two keys from their pressed state on every draw, over the key images the base class keeps.
 */
public class DrugsDosageKeyboardActivity extends KeyboardView {
    private static final int KEYCODE_MILLIGRAM = 10001;
    private static final int KEYCODE_MILLILITRE = 10002;

    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrugsDosageKeyboardActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrugsDosageKeyboardActivity(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        mLabelPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    public void invalidateKey(int keyIndex) {
        super.invalidateKey(keyIndex);
        // The screen switches the other unit key too, which lies outside this key's area.
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getKeyboard() == null) {
            return;
        }
        for (Keyboard.Key key : getKeyboard().getKeys()) {
            if (key.codes[0] == KEYCODE_MILLIGRAM || key.codes[0] == KEYCODE_MILLILITRE) {
                int left = getPaddingLeft() + key.x;
                int top = getPaddingTop() + key.y;
                Drawable background = getResources().getDrawable(key.pressed
                        ? R.drawable.drugs_dosage_keyboard_btn_pressed : R.drawable.drugs_dosage_keyboard_btn_normal);
                background.setBounds(left, top, left + key.width, top + key.height);
                background.draw(canvas);
                mLabelPaint.setColor(key.pressed ? Color.WHITE : Color.BLACK);
                canvas.drawText(String.valueOf(key.label), left + key.width / 2f,
                        top + (key.height - mLabelPaint.ascent() - mLabelPaint.descent()) / 2f, mLabelPaint);
            }
        }
    }
}
