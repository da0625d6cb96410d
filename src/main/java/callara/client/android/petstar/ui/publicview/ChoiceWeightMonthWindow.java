/*
 * Shows a full-screen popup with a single-column picker of month values and reports the chosen
 * value and its label to a listener. The ten rows come from mData. show selects the row for a
 * given value and shows the popup below an anchor view. On done, the picked row is mapped back to
 * its entry. It uses the same layout and listener shape as ChoicePetAgeWindow but a different
 * table.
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

public class ChoiceWeightMonthWindow {
    private View mContentView;
    private PopupWindow mPopupWindow;
    private Context mContext;
    private CharacterPickerView mCommonPicker;
    private OnChoiceBirthMonthListener mOnChoiceBirthMonthListener;

    /**
     * Wires the popup and its buttons: the root layout and cancel close without a result, and done
     * reports the row under the picker.
     */
    public ChoiceWeightMonthWindow(final Context context) {
        mContext = context;
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.choice_birth_month_window, null);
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
        mContentView.findViewById(R.id.done).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The picked row indexes mData directly, so the last row reports 1000.
                int[] optionPosition = mCommonPicker.getCurrentItems();
                MonthBean monthBean = mData[optionPosition[0]];
                if (mOnChoiceBirthMonthListener != null) {
                    mOnChoiceBirthMonthListener.onChoice(ChoiceWeightMonthWindow.this, monthBean.month, monthBean.monthName);
                }
                dismiss();
            }
        });
    }

    /**
     * Pairs a display label with the value reported for it.
     */
    private static class MonthBean {
        public String monthName;
        public int month;

        public MonthBean(String monthName, int month) {
            this.monthName = monthName;
            this.month = month;
        }

        @Override
        public String toString() {
            return monthName;
        }
    }

    /**
     * Rows 0 to 8 hold months 3 to 11 and row 9 holds the special value 1000; show's birthMonth -
     * 3 index depends on this order.
     */
    public final MonthBean[] mData = {
            new MonthBean("3\u4e2a\u6708", 3),
            new MonthBean("4\u4e2a\u6708", 4),
            new MonthBean("5\u4e2a\u6708", 5),
            new MonthBean("6\u4e2a\u6708", 6),
            new MonthBean("7\u4e2a\u6708", 7),
            new MonthBean("8\u4e2a\u6708", 8),
            new MonthBean("9\u4e2a\u6708", 9),
            new MonthBean("10\u4e2a\u6708", 10),
            new MonthBean("11\u4e2a\u6708", 11),
            new MonthBean("\u6210\u5e74", 1000),
    };

    public void setOnChoiceBirthMonthListener(OnChoiceBirthMonthListener onChoiceBirthMonthListener) {
        this.mOnChoiceBirthMonthListener = onChoiceBirthMonthListener;
    }

    /**
     * birthMonth picks the initial row as a month value or 1000.
     */
    public void show(View view, int birthMonth) {
        List<String> list = new ArrayList<String>(mData.length);
        for (MonthBean monthBean : mData) {
            list.add(monthBean.monthName);
        }
        mCommonPicker.setPicker(list);

        // Values 3 to 11 select rows 0 to 8, while 12 gives 12 - 3 = 9, the same last row as 1000.
        if (birthMonth >= 3 && birthMonth <= 12) {
            mCommonPicker.setSelectOptions(birthMonth - 3);
        } else if (birthMonth == 1000) {
            mCommonPicker.setSelectOptions(mData.length-1);
        }
        // A failure to show the popup is swallowed.
        try {
            mPopupWindow.showAsDropDown(view);
        } catch (Exception e) {
        }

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


    public interface OnChoiceBirthMonthListener {
        void onChoice(ChoiceWeightMonthWindow window, int month, String monthName);
    }
}
