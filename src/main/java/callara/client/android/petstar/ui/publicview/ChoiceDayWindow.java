/*
 * A full-screen popup holding a year, month and day picker. The constructor builds the popup and
 * wires its buttons. show fills the picker columns for every year in the scroll range, displays
 * the popup and, after a short delay, tints the backdrop and selects the starting date. The done
 * button turns the picked indices back into a date and checks it against optional limits in order:
 * no future date, then a maximum, then a minimum. The first limit broken shows its toast;
 * otherwise the date goes to the listener and the popup closes. The item lists are static, so all
 * instances share them and each show refills them.
 */
package callara.client.android.petstar.ui.publicview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.picker.CharacterPickerView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChoiceDayWindow {

    /**
     * Default inclusive bounds of the scrollable year column.
     */
    public static final int MAX_YEAR = 2100;
    public static final int MIN_YEAR = 1900;
    /**
     * MAX_DAY only bounds the starting day in show; real month lengths come from Calendar.
     */
    private static final int MAX_DAY = 31;
    private static final int MIN_DAY = 1;
    private static final int MAX_MONTH = 12;
    private static final int MIN_MONTH = 1;

    /**
     * Shared across all instances and cleared and rebuilt on each show.
     */
    private static List<String> sYearItems = new ArrayList<>();
    private static List<List<String>> sMonthItems = new ArrayList<>();
    /**
     * Indexed as [year][month][day], matching the three picker columns.
     */
    private static List<List<List<String>>> sDayItems = new ArrayList<>();

    private CharacterPickerView mCommonPicker;
    private PopupWindow mPopupWindow;
    private Context mContext;
    private View mContentView;
    private OnChoiceDayListener mOnChoiceDayListener;
    private String mChoiceFutureTimeTipString;
    /**
     * Zero means no maximum; the check applies only when all three parts are above zero.
     */
    private int mMaxYear = 0;
    private int mMaxMonth = 0;
    private int mMaxDay = 0;
    private String mChoiceMaxDateTipString;

    /**
     * Zero means no minimum, with the same all-three-positive rule as the maximum.
     */
    private int mMinYear = 0;
    private int mMinMonth = 0;
    private int mMinDay = 0;
    private String mChoiceMinDateTipString;

    /**
     * Picker index 0 in the year column is mMinScrollYear.
     */
    private int mMaxScrollYear;
    private int mMinScrollYear;
    /**
     * Default starting selection, kept when show receives an out-of-range date.
     */
    private int mCurrentYear = 1990;
    private int mCurrentMonth = 1;
    private int mCurrentDay = 1;

    public ChoiceDayWindow(Context context) {
        this(context, null, MAX_YEAR, MIN_YEAR);
    }

    /**
     * A non-null tip turns on the future-date check; the one-argument constructor passes null, so
     * future dates are accepted there.
     */
    public ChoiceDayWindow(Context context, String choiceFutureTimeTipString) {
        this(context, choiceFutureTimeTipString, MAX_YEAR, MIN_YEAR);
    }

    public ChoiceDayWindow(Context context, String choiceFutureTimeTipString, int maxScrollYear, int minScrollYear) {
        mContext = context;
        mMaxScrollYear = maxScrollYear;
        mMinScrollYear = minScrollYear;
        mChoiceFutureTimeTipString = choiceFutureTimeTipString;
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.choice_day_window, null);

        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);

        mCommonPicker = mContentView.findViewById(R.id.picker);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clears the dim backdrop however the popup is closed.
                mContentView.setBackgroundColor(0x00000000);
            }
        });
        // Tapping the full-screen root, outside the picker, closes the window like cancel.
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
                int[] options = mCommonPicker.getCurrentItems();
                // Indices become values; for example, indices 90, 1 and 4 with a minimum year of
                // 1900 give year 1990, month 2, day 5.
                int year = options[0] + mMinScrollYear;
                int month = options[1] + 1;
                int day = options[2] + 1;

                long currentMills = System.currentTimeMillis();
                int currentYear = TimeUtils.getYear(currentMills);
                int currentMonth = TimeUtils.getMonth(currentMills);
                int currentDay = TimeUtils.getDay(currentMills);

                // Comparisons go year first, then month, then day, so a date equal to today or to
                // a limit passes.
                if (mChoiceFutureTimeTipString != null && (year > currentYear ||
                        (year == currentYear && month > currentMonth) ||
                        (year == currentYear && currentMonth == month && day > currentDay))) {
                    ToastUtils.show(BaseApplication.app, mChoiceFutureTimeTipString);
                } else if (mMaxYear > 0 && mMaxMonth > 0 && mMaxDay > 0 &&
                        (year > mMaxYear ||
                                (year == mMaxYear && month > mMaxMonth) ||
                                (year == mMaxYear && mMaxMonth == month && day > mMaxDay))) {
                    ToastUtils.show(BaseApplication.app, mChoiceMaxDateTipString);
                } else if (mMinYear > 0 && mMinMonth > 0 && mMinDay > 0 &&
                        (year < mMinYear ||
                                (year == mMinYear && month < mMinMonth) ||
                                (year == mMinYear && mMinMonth == month && day < mMinDay))) {
                    ToastUtils.show(BaseApplication.app, mChoiceMinDateTipString);
                } else {
                    // The listener is optional, and the window closes whether or not one is set.
                    if (mOnChoiceDayListener != null) {
                        mOnChoiceDayListener.onChoice(ChoiceDayWindow.this, year, month, day);
                    }
                    dismiss();
                }
            }
        });
    }

    /**
     * Takes effect on the next press of done; dates equal to the limit are accepted.
     */
    public void setMaxDate(int year, int month, int day, String chioceMaxDateTipString) {
        this.mMaxYear = year;
        this.mMaxMonth = month;
        this.mMaxDay = day;
        this.mChoiceMaxDateTipString = chioceMaxDateTipString;
    }

    public void setMinDate(int year, int month, int day, String chioceMinDateTipString) {
        this.mMinYear = year;
        this.mMinMonth = month;
        this.mMinDay = day;
        this.mChoiceMinDateTipString = chioceMinDateTipString;
    }

    public void setOnChoiceDayListener(OnChoiceDayListener onChoiceDayListener) {
        this.mOnChoiceDayListener = onChoiceDayListener;
    }

    public void show(View parent, final int currentYear, final int currentMonth, final int currentDay) {
        sYearItems.clear();
        sMonthItems.clear();
        sDayItems.clear();
        // Each year gets all 12 months, with day counts taken from Calendar, so February has 28 or
        // 29 entries according to the year.
        for (int year = mMinScrollYear; year <= mMaxScrollYear; year++) {
            sYearItems.add(String.valueOf(year));
            List<String> monthItem = new ArrayList<>();
            List<List<String>> dayItem = new ArrayList<>();
            for (int month = MIN_MONTH; month <= MAX_MONTH; month++) {
                monthItem.add(String.valueOf(month));
                List<String> day = new ArrayList<>();
                // Calendar months are zero-based, and setting the day to 1 keeps a leftover day
                // from rolling the date into the next month.
                Calendar cal = Calendar.getInstance();
                cal.set(year, month - 1, MIN_DAY);
                int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int i = MIN_DAY; i <= daysInMonth; i++) {
                    day.add(String.valueOf(i));
                }
                dayItem.add(day);
            }
            sMonthItems.add(monthItem);
            sDayItems.add(dayItem);
        }

        mCommonPicker.setPicker(sYearItems, sMonthItems, sDayItems);
        // Only rough ranges are checked here, so a day past the month's end, such as 31 in month
        // 4, is still stored and handled when selecting.
        if (currentYear >= mMinScrollYear && currentYear <= mMaxScrollYear &&
                currentMonth >= MIN_MONTH && currentMonth <= MAX_MONTH &&
                currentDay >= MIN_DAY && currentDay <= MAX_DAY) {
            mCurrentYear = currentYear;
            mCurrentMonth = currentMonth;
            mCurrentDay = currentDay;
        }

        // The backdrop stays clear while the popup animates in.
        mContentView.setBackgroundColor(0x00000000);
        // Any exception from showing is caught and ignored, and then no delayed selection is
        // posted.
        try {
            mPopupWindow.showAtLocation(parent, 0, 0, 0);
            mContentView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Dims the screen with black at alpha 0x33, about 20 percent.
                    mContentView.setBackgroundColor(0x33000000);

                    Calendar cal = Calendar.getInstance();
                    // Month length is taken from the raw arguments, not the stored fields, so a
                    // starting day past that length selects index 0, which is day 1.
                    cal.set(currentYear, currentMonth - 1, MIN_DAY);
                    int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

                    mCommonPicker.setSelectOptions(mCurrentYear - mMinScrollYear, mCurrentMonth - 1, mCurrentDay > daysInMonth ? 0 : mCurrentDay - 1);
                }
            }, 100);
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing unless the popup is showing, and clears the backdrop tint first.
     */
    public void dismiss() {
        try {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mContentView.setBackgroundColor(0x00000000);
                mPopupWindow.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Receives the full year with month and day counted from 1.
     */
    public interface OnChoiceDayListener {
        public void onChoice(ChoiceDayWindow choiceWindow, int year, int month, int day);
    }
}
