package callara.client.android.uilibrary.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

/**
 * One to three side-by-side wheel columns of texts. The columns are linked: the second lists
 * options2.get(first), the third options3.get(first).get(second), and turning a column refills
 * the ones to its right, keeping their index where it still fits.
 */
public class CharacterPickerView extends LinearLayout {

    private final NumberPicker[] mColumns = new NumberPicker[3];

    private List<String> mOptions1;

    private List<List<String>> mOptions2;

    private List<List<List<String>>> mOptions3;

    public CharacterPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        NumberPicker.OnValueChangeListener linker = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                refill(picker == mColumns[0] ? 1 : 2);
            }
        };
        for (int i = 0; i < mColumns.length; i++) {
            mColumns[i] = new NumberPicker(context);
            // Keeps the soft keyboard away: the values are picked, not typed.
            mColumns[i].setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
            mColumns[i].setOnValueChangedListener(linker);
            addView(mColumns[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setPicker(List<String> options1) {
        setPicker(options1, null, null);
    }

    public void setPicker(List<String> options1, List<List<String>> options2) {
        setPicker(options1, options2, null);
    }

    public void setPicker(List<String> options1, List<List<String>> options2, List<List<List<String>>> options3) {
        mOptions1 = options1;
        mOptions2 = options2;
        mOptions3 = options3;
        mColumns[1].setVisibility(options2 == null ? View.GONE : View.VISIBLE);
        mColumns[2].setVisibility(options3 == null ? View.GONE : View.VISIBLE);
        setItems(mColumns[0], options1);
        refill(1);
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        setSelectOptions(option1, option2, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        mColumns[0].setValue(option1);
        refill(1);
        mColumns[1].setValue(option2);
        refill(2);
        mColumns[2].setValue(option3);
    }

    /**
     * The selected index of each column; an unused column reads 0.
     */
    public int[] getCurrentItems() {
        return new int[]{mColumns[0].getValue(), mColumns[1].getValue(), mColumns[2].getValue()};
    }

    /**
     * Refills the columns from {@code from} to the right with the options under the current
     * selection.
     */
    private void refill(int from) {
        if (from <= 1 && mOptions2 != null) {
            setItems(mColumns[1], mOptions2.get(mColumns[0].getValue()));
        }
        if (mOptions3 != null) {
            setItems(mColumns[2], mOptions3.get(mColumns[0].getValue()).get(mColumns[1].getValue()));
        }
    }

    private static void setItems(NumberPicker column, List<String> items) {
        // The old texts go first: NumberPicker rejects a range longer than its displayed values.
        column.setDisplayedValues(null);
        column.setMaxValue(items.size() - 1);
        column.setDisplayedValues(items.toArray(new String[items.size()]));
    }
}
