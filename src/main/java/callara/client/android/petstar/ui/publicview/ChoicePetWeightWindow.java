/*
 * Shows a full-screen popup with a three-row picker built from mData and reports the picked
 * entry's code and label to a listener. show selects the row for a code of 1 to 3 and shows the
 * popup below an anchor view. On done, the picked row is mapped back to its entry.
 */
package callara.client.android.petstar.ui.publicview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.picker.CharacterPickerView;

import java.util.ArrayList;
import java.util.List;

public class ChoicePetWeightWindow {
    private View mContentView;
    private PopupWindow mPopupWindow;
    private Context mContext;
    private CharacterPickerView mCommonPicker;
    private OnChoiceWeightListener mOnChoiceWeightListener;

    public ChoicePetWeightWindow(final Context context) {
        mContext = context;
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.choice_pet_weight_window, null);
        mPopupWindow = new PopupWindow(mContentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);
        mCommonPicker = (CharacterPickerView) mContentView.findViewById(R.id.picker);

        mContentView.findViewById(R.id.pop_root_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                dismiss();
            }
        });
        mContentView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                dismiss();
            }
        });
        // Picker row i is mData[i], so row 0 reports code 1.
        mContentView.findViewById(R.id.done).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                int[] optionPosition = mCommonPicker.getCurrentItems();
                WeightBean weightBean = mData[optionPosition[0]];
                if (mOnChoiceWeightListener != null) {
                    mOnChoiceWeightListener.onChoice(ChoicePetWeightWindow.this, weightBean.weight, weightBean.weightName);
                }
                dismiss();
            }
        });
    }

    /**
     * Pairs a display label with the integer code reported for it.
     */
    private static class WeightBean {
        public String weightName;
        public int weight;

        public WeightBean(String weightName, int weight) {
            this.weightName = weightName;
            this.weight = weight;
        }

        @Override
        public String toString() {
            return weightName;
        }
    }

    /**
     * Codes run 1 to 3 in row order, which show's weight - 1 index relies on.
     */
    private final WeightBean[] mData = {
            new WeightBean("\u5927\u578b\u72ac", 1),
            new WeightBean("\u4e2d\u578b\u72ac", 2),
            new WeightBean("\u5c0f\u578b\u72ac", 3),
    };

    public void setOnChoiceWeightListener(OnChoiceWeightListener onChoiceWeightListener) {
        this.mOnChoiceWeightListener = onChoiceWeightListener;
    }

    public void show(View view, int weight) {
        List<String> list = new ArrayList<String>(mData.length);
        for (WeightBean weightBean : mData) {
            list.add(weightBean.weightName);
        }
        mCommonPicker.setPicker(list);

        // Codes 1 to 3 select rows 0 to 2; any other value, such as 0, leaves the picker's
        // selection as it is.
        if (weight >= 1 && weight < 4) {
            mCommonPicker.setSelectOptions(weight - 1);
        }
        // Unlike dismiss, this call is not wrapped in a try, so a failure to show reaches the
        // caller.
        mPopupWindow.showAsDropDown(view);
    }

    /**
     * Does nothing unless the popup is showing, and swallows any exception.
     */
    public void dismiss() {
        try {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        } catch (Exception e) {
        }
    }


    public interface OnChoiceWeightListener {
        void onChoice(ChoicePetWeightWindow window, int weight, String weightName);
    }
}
