/*
 * Shows a full-screen popup with a two-column year and month picker, and reports the chosen pair
 * to a listener once it passes the configured limits. The constructor builds the popup and wires
 * its buttons. show fills the year and month rows on first use and shows the popup; 100 ms later
 * it dims the background and moves the picker to the requested date. Pressing done turns picker
 * positions back into a year and month and runs the future, maximum and minimum checks in that
 * order. It then either toasts a tip and stays open, or calls the listener and dismisses.
 */
package callara.client.android.petstar.ui.publicview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.find.tools.tally.fragment.TallyMapFragment;
import callara.client.android.uilibrary.picker.CharacterPickerView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ChoiceMonthWindow {

    /**
     * Bounds of the month column; show also uses them to reject an out-of-range month argument.
     */
    private static final int MAX_MONTH = 12;
    private static final int MIN_MONTH = 1;
    /**
     * Default scroll range used by the two shorter constructors, giving 201 year rows.
     */
    public static final int MIN_YEAR = 1900;
    public static final int MAX_YEAR = 2100;
    private View mContentView;
    private PopupWindow mPopupWindow;
    private Context mContext;
    private CharacterPickerView mCommonPicker;
    private OnChoiceMonthListener mOnChoiceMonthListener;

    /**
     * Upper limit set by setMaxDate; the check on done runs only when both year and month are
     * above zero, so the 0 default means no limit.
     */
    private int mMaxYear = 0;
    private int mMaxMonth = 0;
    private String mChoiceMaxDateTipString;
    /**
     * Lower limit set by setMinDate, likewise ignored while either part is zero or less.
     */
    private int mMinYear = 0;
    private int mMinMonth = 0;
    private String mChoiceMinDateTipString;
    /**
     * Date the picker moves to on show; show replaces it only with an in-range pair, so a bad
     * argument keeps the previous choice or this default.
     */
    private int mCurrentYear = 1990;
    private int mCurrentMonth = 1;
    private boolean isShowAll = false;

    /**
     * First and last years of the year column; row i of that column is year mMinScrollYear + i.
     */
    private int mMaxScrollYear;

    private int mMinScrollYear;

    /**
     * Tip shown when the choice lies after the current month; null turns that check off.
     */
    private String mChoiceFutureTimeTipString;

    /**
     * Built on this instance's first show from its own scroll range and isShowAll.
     */
    private List<String> mYearItems = new ArrayList<>();
    /**
     * One month list per year row, kept parallel to mYearItems.
     */
    private List<List<String>> mMonthItems = new ArrayList<>();

    public ChoiceMonthWindow(final Context context) {
        this(context, null, MAX_YEAR, MIN_YEAR, false);
    }

    public ChoiceMonthWindow(final Context context, String choiceFutureTimeTipString) {
        this(context, choiceFutureTimeTipString, MAX_YEAR, MIN_YEAR, false);
    }

    /**
     * maxYearScrollYear and minYearScrollYear set the year column, and isShowAll puts an extra
     * entry before month 1 in every month list, which shifts each month's index up by one.
     */
    public ChoiceMonthWindow(final Context context, String choiceFutureTimeTipString, int maxYearScrollYear, int minYearScrollYear, final boolean isShowAll) {

        mContext = context;
        mMaxScrollYear = maxYearScrollYear;
        mMinScrollYear = minYearScrollYear;
        this.isShowAll = isShowAll;
        this.mChoiceFutureTimeTipString = choiceFutureTimeTipString;
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.choice_day_window, null);
        // Full-screen focusable popup; the dim is drawn as the content view's own background
        // colour.
        mPopupWindow = new PopupWindow(mContentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);
        mCommonPicker = mContentView.findViewById(R.id.picker);

        // Clears the dim whenever the popup closes, not only when it closes through dismiss().
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mContentView.setBackgroundColor(0);
            }
        });

        // Taps on the root layout and on cancel close without a result; OnClickListener drops any
        // click within 666 ms of the last accepted one.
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
                // Position [0] is the year row and [1] the month row. Example: with min scroll
                // year 1900, positions {120, 4} give 2020 and month 5, or month 4 when isShowAll
                // is set; the extra entry at index 0 yields month 0.
                int[] optionPosition = mCommonPicker.getCurrentItems();
                int year = optionPosition[0] + mMinScrollYear;
                int month;
                if (isShowAll) {
                    month = optionPosition[1];
                } else {
                    month = optionPosition[1] + 1;
                }
                // Only the first failing check shows its tip, and the popup stays open so the user
                // can pick again.
                long now = System.currentTimeMillis();
                int currYear = TimeUtils.getYear(now);
                int currMonth = TimeUtils.getMonth(now);
                if (mChoiceFutureTimeTipString != null && (year > currYear || (year == currYear && month > currMonth))) {
                    ToastUtils.show(BaseApplication.app, mChoiceFutureTimeTipString);
                } else if (mMaxYear > 0 && mMaxMonth > 0 && (year > mMaxYear || ( year == mMaxYear && month > mMaxMonth) || (year == mMaxYear && mMaxMonth == month)) ) {
                    ToastUtils.show(BaseApplication.app, mChoiceMaxDateTipString);
                } else if (mMinYear > 0 && mMinMonth > 0 && (year < mMinYear || ( year == mMinYear && month < mMinMonth) || (year == mMinYear && mMinMonth == month)) ) {
                    ToastUtils.show(BaseApplication.app, mChoiceMinDateTipString);
                } else {
                    // The listener is optional; without one, done only closes the popup.
                    if (mOnChoiceMonthListener != null) {
                        mOnChoiceMonthListener.onChoice(ChoiceMonthWindow.this, year, month);
                    }
                    dismiss();
                }
            }
        });
    }

    /**
     * choiceMaxDataTipString is the toast text shown when done is pressed on a date at or past
     * this limit.
     */
    public void setMaxDate(int maxYear, int maxMonth, String choiceMaxDataTipString) {
        mMaxYear = maxYear;
        mMaxMonth = maxMonth;

        mChoiceMaxDateTipString = choiceMaxDataTipString;
    }

    public void setMinDate(int minYear, int minMonth, String choiceMinDataTipString) {
        this.mMinYear = minYear;
        this.mMinMonth = minMonth;
        mChoiceMinDateTipString = choiceMinDataTipString;
    }

    public void setOnChoiceMonthListener(OnChoiceMonthListener onChoiceMonthListener) {
        this.mOnChoiceMonthListener = onChoiceMonthListener;
    }

    /**
     * year and month set the initial selection only when year is inside the scroll range and month
     * is 1 to 12.
     */
    public void show(View view, int year, int month) {

        // Lists are filled only while empty, so a shown-again window keeps its own rows.
        if (mYearItems.isEmpty() || mMonthItems.isEmpty()) {
            mYearItems.clear();
            mMonthItems.clear();
            for (int i = mMinScrollYear; i <= mMaxScrollYear; i++) {
                mYearItems.add(String.valueOf(i));
                List<String> items = new ArrayList<>();
                if (isShowAll) {
                    items.add("\u5168\u5e74");
                }
                for (int j = MIN_MONTH; j <= MAX_MONTH; j++) {
                    items.add(String.valueOf(j));
                }
                mMonthItems.add(items);
            }
        }
        // The rows are handed to the picker on every show, before the delayed selection is
        // applied.
        mCommonPicker.setPicker(mYearItems, mMonthItems);
        if (year >= mMinScrollYear && year <= mMaxScrollYear
                && month >= MIN_MONTH && month <= MAX_MONTH) {
            mCurrentYear = year;
            mCurrentMonth = month;
        }
        // Starts undimmed; the dim is set in the delayed task so it appears after the popup does.
        mContentView.setBackgroundColor(0);
        try {
            // If showing throws, the exception is swallowed and the delayed selection is never
            // posted.
            mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
            mContentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Dims with translucent black and selects year row mCurrentYear -
                    // mMinScrollYear, e.g. 1990 - 1900 = 90. When the static
                    // TallyMapFragment.isChooseYear flag is set, the month row goes to index 0;
                    // with isShowAll, month m sits at index m.
                    mContentView.setBackgroundColor(0x33000000);
                    // Without the leading "whole year" entry, month m sits at index m - 1
                    mCommonPicker.setSelectOptions(mCurrentYear - mMinScrollYear, TallyMapFragment.isChooseYear ? 0 : (isShowAll ? mCurrentMonth : mCurrentMonth - 1));
                }
            }, 100);
        } catch (Exception e) {
        }

    }

    /**
     * Does nothing unless the popup is showing; clears the dim before dismissing and swallows any
     * exception.
     */
    public void dismiss() {
        try {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mContentView.setBackgroundColor(0);
                mPopupWindow.dismiss();
            }
        } catch (Exception e) {
        }
    }


    public interface OnChoiceMonthListener {
        void onChoice(ChoiceMonthWindow choiceMonthWindow, int year, int month);
    }
}
