/*
 * Shows a full-screen popup with a single-column picker of pet ages and reports the chosen age, in
 * months, with its label to a listener. The rows come from the fixed mData table. show builds the
 * label list, converts a month count into a row index and shows the popup below an anchor view. On
 * done, the picked row is mapped back to its table entry.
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

public class ChoicePetAgeWindow {
    private View mContentView;
    private PopupWindow mPopupWindow;
    private Context mContext;
    private CharacterPickerView mCommonPicker;
    private OnChoiceBirthMonthListener mOnChoiceBirthMonthListener;

    /**
     * Wires the popup and its buttons: the root layout and cancel close without a result, and done
     * reports the row under the picker.
     */
    public ChoicePetAgeWindow(final Context context) {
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
                // Only the first position is used, as a direct index into mData, so row 12 reports
                // 24 months.
                int[] optionPosition = mCommonPicker.getCurrentItems();
                MonthBean monthBean = mData[optionPosition[0]];
                if (mOnChoiceBirthMonthListener != null) {
                    mOnChoiceBirthMonthListener.onChoice(ChoicePetAgeWindow.this, monthBean.month, monthBean.monthName);
                }
                dismiss();
            }
        });
    }

    /**
     * Pairs a display label with its age in months.
     */
    private static class MonthBean{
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
     * Rows 0 to 11 hold 1 to 12 months, and rows 12 to 26 hold 2 to 16 whole years as multiples of
     * 12 months; show's index arithmetic relies on this order.
     */
    public final MonthBean[] mData = {
            new MonthBean("1\u4e2a\u6708", 1),
            new MonthBean("2\u4e2a\u6708", 2),
            new MonthBean("3\u4e2a\u6708", 3),
            new MonthBean("4\u4e2a\u6708", 4),
            new MonthBean("5\u4e2a\u6708", 5),
            new MonthBean("6\u4e2a\u6708", 6),
            new MonthBean("7\u4e2a\u6708", 7),
            new MonthBean("8\u4e2a\u6708", 8),
            new MonthBean("9\u4e2a\u6708", 9),
            new MonthBean("10\u4e2a\u6708", 10),
            new MonthBean("11\u4e2a\u6708", 11),
            new MonthBean("12\u4e2a\u6708", 12),
            new MonthBean("2\u5c81", 24),
            new MonthBean("3\u5c81", 36),
            new MonthBean("4\u5c81", 48),
            new MonthBean("5\u5c81", 60),
            new MonthBean("6\u5c81", 72),
            new MonthBean("7\u5c81", 84),
            new MonthBean("8\u5c81", 96),
            new MonthBean("9\u5c81", 108),
            new MonthBean("10\u5c81", 120),
            new MonthBean("11\u5c81", 132),
            new MonthBean("12\u5c81", 144),
            new MonthBean("13\u5c81", 156),
            new MonthBean("14\u5c81", 168),
            new MonthBean("15\u5c81", 180),
            new MonthBean("16\u5c81", 192),
            };

    public void setOnChoiceBirthMonthListener(OnChoiceBirthMonthListener onChoiceBirthMonthListener) {
        this.mOnChoiceBirthMonthListener = onChoiceBirthMonthListener;
    }

    /**
     * petAgeMonth is an age in months, and 0 is treated as 1 month.
     */
    public void show(View view, int petAgeMonth) {
        if (petAgeMonth == 0) {
            petAgeMonth = 1;
        }
        List<String> list = new ArrayList<String>(mData.length);
        for (MonthBean monthBean : mData) {
            list.add(monthBean.monthName);
        }
        mCommonPicker.setPicker(list);
        // Ages of 1 to 12 months map straight to rows 0 to 11.
        if (petAgeMonth >= 1 && petAgeMonth <= 12) {
            mCommonPicker.setSelectOptions(petAgeMonth - 1);
        } else {
            // Larger ages use whole years with the remainder dropped: 24 gives year 2 and row 2 +
            // 11 - 1 = 12, 30 also gives row 12, and 18 gives year 1 and row 11, the 12-month row.
            int year = petAgeMonth / 12;
            mCommonPicker.setSelectOptions(year + 11 - 1);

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
        /**
         * month is the age in months of the picked row, and monthName is its label.
         */
        void onChoice(ChoicePetAgeWindow window, int month, String monthName);
    }
}
