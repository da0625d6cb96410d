/*
 * Turns millisecond times into calendars in the default time zone and compares their fields.
 * Yesterday is found by stepping the current calendar back one day.
 */
package callara.client.android.utils.java;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar comparisons of millisecond times in the device's time zone.
 */
public class DateUtils {

    public static Date now() {
        return new Date();
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = calendar(time1);
        Calendar c2 = calendar(time2);
        // The year must match too, since day-of-year alone would equate the same date in two
        // different years.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameYear(long time1, long time2) {
        return calendar(time1).get(Calendar.YEAR) == calendar(time2).get(Calendar.YEAR);
    }

    public static boolean isYesToday(long time) {
        Calendar yesterday = Calendar.getInstance();
        // Adding -1 to DAY_OF_YEAR rolls back into the previous year, so on 1 January yesterday is
        // 31 December.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        return isSameDay(yesterday.getTimeInMillis(), time);
    }

    private static Calendar calendar(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }
}
