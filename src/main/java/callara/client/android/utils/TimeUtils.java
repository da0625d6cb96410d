/*
 * Static helpers that turn epoch-millisecond timestamps and Calendar values into display strings
 * and numbers, mostly in the default time zone and with Chinese unit words. Almost every method
 * builds its own Calendar or SimpleDateFormat per call, so the class shares no mutable state
 * beyond its constant durations. Relative labels (timeFormat, formatDaysAgo, timeFormatToChat)
 * compare against System.currentTimeMillis(), and timeFormatToChat also reads the system
 * 12/24-hour setting through isTime24. Further groups compute ages from a birthday, a 1 to 12
 * index from a month and day, hour-of-day window checks, and duration strings from seconds or
 * milliseconds.
 */
package callara.client.android.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Stateless holder of static methods; the private constructor below blocks instantiation.
 */
public class TimeUtils {
    /**
     * Despite the name, this is the number of seconds in one minute; getPlayTime uses it and
     * HOUR_IN_SEC (3600) to split a second count.
     */
    public static final long MINUTES_IN_SEC = 60;
    public static final long HOUR_IN_SEC = MINUTES_IN_SEC * 60;
    /**
     * Milliseconds in one day, 86,400,000, which still fits in int arithmetic before widening to
     * long; getIntervalDay divides by it.
     */
    public static final long ONE_DAT_TIME_MILLS = 24 * 3600 * 1000;

    private TimeUtils() {
    }

    /**
     * Drops the time of day by rebuilding the timestamp from its local year, month and day, giving
     * local midnight of that day.
     */
    public static long getDayMills(long timeMills){
        int year = getYear(timeMills);
        int month = getMonth(timeMills);
        int day = getDay(timeMills);
        return getMillsFromDate(year,month,day);
    }

    /**
     * Takes a 1-based month and formats it unpadded, e.g. "2024-3-5"; the numeric parse accepts
     * single digits for MM and dd.
     */
    public static long getMillsFromDate(int year,int month,int date){
        long result = 0;
        StringBuilder builder = new StringBuilder();
        builder.append(year).append("-").append(month).append("-").append(date);
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Parsing uses the default time zone, so the result is local midnight; a parse failure
            // leaves the result at 0.
            result = simpleDateFormat.parse(builder.toString()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each of the four formatters below creates its own SimpleDateFormat with the default locale
     * and zone, and any exception turns into an empty string.
     */
    public static String formatDateTime(long time) {
        String leftTime = "";
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            leftTime = sf.format(calendar.getTime());
        } catch (Exception e) {
            leftTime = "";
        }
        return leftTime;
    }

    public static String formatDate(long time) {
        String leftTime = "";
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
            leftTime = sf.format(calendar.getTime());
        } catch (Exception e) {
            leftTime = "";
        }
        return leftTime;
    }

    public static String formatChineseDate(long time) {
        String leftTime = "";
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日");
            leftTime = sf.format(calendar.getTime());
        } catch (Exception e) {
            leftTime = "";
        }
        return leftTime;
    }

    public static String formatChineseMonthDay(long time) {
        String leftTime = "";
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            SimpleDateFormat sf = new SimpleDateFormat("MM月dd日");
            leftTime = sf.format(calendar.getTime());
        } catch (Exception e) {
            leftTime = "";
        }
        return leftTime;
    }

    /**
     * Counts whole 24-hour spans, truncating, and takes the absolute difference, so a time 47
     * hours in the future or past both give "1天前".
     */
    public static String formatDaysAgo(long millis) {
        long detaTime = System.currentTimeMillis() - millis;
        long day = Math.abs(detaTime) / 1000 / 60 / 60 / 24;
        String leftTime = day + "天前";
        return leftTime;
    }

    /**
     * Second-based durations used only by timeFormat; a month is fixed at 30 days and a year at
     * 365, ignoring calendar lengths.
     */
    private static final long MINUTE = 60;// 1分钟 = 60秒
    private static final long HOUR = 60 * MINUTE;// 1小时 = 60分钟 = 3600秒
    private static final long DAY = 24 * HOUR;// 1天 = 24小时 = 1440分钟 =
    // 86400秒
    private static final long WEEK = 7 * DAY;// 1周 = 7天 = 168小时 = 10080分钟 =
    // 604800秒
    private static final long MONTH = 30 * DAY;// 1月(30天算) = 30天 = 720小时 =
    // 43200分钟 = 2592000秒
    private static final long YEAR = 365 * DAY;// 1年(365天算) = 365天 = 8760小时 =
    // 525600分钟 = 31536000秒

    /**
     * 距离现在时间差
     */
    public static String timeFormat(long timestamp) {

        String timeStr = "";

        // Difference is in whole seconds; a future timestamp gives a negative value, which falls
        // into the first branch and reads "刚刚".
        long diffSeconds = (System.currentTimeMillis() - timestamp) / 1000;

        // The branches step through increasing thresholds, and each label uses truncating
        // division, e.g. 7,199 seconds gives 1 hour.
        if (diffSeconds < MINUTE) {
            timeStr = "刚刚";
        } else if (diffSeconds < HOUR) {
            timeStr = (diffSeconds / MINUTE) + "分钟前";
        } else if (diffSeconds < DAY) {
            timeStr = (diffSeconds / HOUR) + "小时前";
        } else if (diffSeconds < WEEK) {
            timeStr = (diffSeconds / DAY) + "天前";
        } else if (diffSeconds < MONTH) {
            long weeks = diffSeconds / WEEK;
            // Between 7 and 30 days the quotient is 1 to 4; days 28 and 29 give 4 weeks, which is
            // shown as one month instead.
            if (weeks >= 4) {
                timeStr = "1个月前";
            } else {
                timeStr = weeks + "周前";
            }
        } else if (diffSeconds < YEAR) {
            timeStr = (diffSeconds / MONTH) + "个月前";
        } else {
            timeStr = (diffSeconds / YEAR) + "年前";
        }

        return timeStr;
    }

    public static String timeFormatForChats(long timestamp) {
        // Zero or negative timestamps are treated as absent and give an empty string rather than a
        // label.
        if (timestamp <= 0) {
            return "";
        }
        return timeFormat(timestamp);
    }
    public static boolean isNight() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(System.currentTimeMillis()));
        int hour = c.get(Calendar.HOUR_OF_DAY);
        // True from 18:00 through 05:59 local time.
        if (hour < 6 || hour >= 18) {
            return true;
        }
        return false;
    }

    public static String getMonthAndDateAndWeek(Calendar c) {
        return getMonthAndDate(c) + " " + getWeek(c);
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1; neither part is padded, so the fifth of March
     * reads "3.5".
     */
    public static String getMonthAndDate(Calendar c) {
        int month = c.get(Calendar.MONTH) + 1;
        int date = c.get(Calendar.DAY_OF_MONTH);
        return month + "." + date;
    }

    /**
     * 获取某一天是星期几
     */
    public static String getWeek(Calendar c) {
        int week = c.get(Calendar.DAY_OF_WEEK);
        String weekStr = "";
        // The switch covers all seven DAY_OF_WEEK values, so for any Calendar the empty initial
        // string is replaced.
        switch (week) {
            case Calendar.SUNDAY:
                weekStr = "星期日";
                break;
            case Calendar.MONDAY:
                weekStr = "星期一";
                break;
            case Calendar.TUESDAY:
                weekStr = "星期二";
                break;
            case Calendar.WEDNESDAY:
                weekStr = "星期三";
                break;
            case Calendar.THURSDAY:
                weekStr = "星期四";
                break;
            case Calendar.FRIDAY:
                weekStr = "星期五";
                break;
            case Calendar.SATURDAY:
                weekStr = "星期六";
                break;
        }
        return weekStr;
    }

    /**
     * These no-argument versions do the same as the Calendar versions above but always read the
     * current moment.
     */
    public static String getMonthAndDateAndWeek() {
        return getMonthAndDate() + " " + getWeek();
    }

    public static String getMonthAndDate() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(System.currentTimeMillis()));
        int month = c.get(Calendar.MONTH) + 1;
        int date = c.get(Calendar.DAY_OF_MONTH);
        return month + "." + date;
    }

    public static String getWeek() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(System.currentTimeMillis()));
        int week = c.get(Calendar.DAY_OF_WEEK);
        String weekStr = "";
        switch (week) {
            case Calendar.SUNDAY:
                weekStr = "星期日";
                break;
            case Calendar.MONDAY:
                weekStr = "星期一";
                break;
            case Calendar.TUESDAY:
                weekStr = "星期二";
                break;
            case Calendar.WEDNESDAY:
                weekStr = "星期三";
                break;
            case Calendar.THURSDAY:
                weekStr = "星期四";
                break;
            case Calendar.FRIDAY:
                weekStr = "星期五";
                break;
            case Calendar.SATURDAY:
                weekStr = "星期六";
                break;
        }
        return weekStr;
    }
    /**
     * Builds yyyy-MM-dd by hand, padding month and day to two digits, e.g. month index 2 and day 7
     * give "-03-07".
     */
    public static String timeFormatSquareRank(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        // Padding is by comparison with 10 only, so values are expected to be 1 to 31 for days and
        // 1 to 12 for months.
        String dayStr = day < 10 ? ("0" + day) : ("" + day);
        String monthStr = month + 1 < 10 ? ("0" + (month + 1)) : ("" + (month + 1));
        return year + "-" + monthStr + "-" + dayStr;
    }
    public static int getYear(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int year = c.get(Calendar.YEAR);
        return year;
    }

    /**
     * Returns a 1-based month, unlike the raw Calendar field; getDayMills relies on this when it
     * rebuilds the date string.
     */
    public static int getMonth(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int month = c.get(Calendar.MONTH);
        return month + 1;
    }

    public static int getDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int day = c.get(Calendar.DAY_OF_MONTH);
        return day;
    }

    public static int getHour(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Same output as timeFormatSquareRank applied to the current moment.
     */
    public static String timeFormatToday() {
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        String monthStr = month + 1 < 10 ? ("0" + (month + 1)) : ("" + (month + 1));
        String dayStr = day < 10 ? ("0" + day) : ("" + day);
        return year + "-" + monthStr + "-" + dayStr;
    }

    /**
     * Builds a chat timestamp: only time for today, "昨天" plus time for yesterday, month and day
     * within this year, and the full date otherwise. The 12-hour branch adds a 上午/下午 prefix and
     * pads to two digits. Hours 0-9 get "0", 10-11 stay morning, 12 is afternoon "12", 13-21 become
     * "01".."09" and 22-23 become "10"/"11".
     */
    public static String timeFormatToChat(Context context, long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        int min = c.get(Calendar.MINUTE);
        String hourStr = "";
        String minStr;
        // The 24-hour form just pads the hour to two digits; the 12-hour form is the prefix logic
        // described above.
        if (isTime24(context)) {
            hourStr = hour < 10 ? ("0" + hour) : ("" + hour);
        } else {
            if (hour < 10) {
                hourStr = "上午0" + hour;
            } else if (hour <= 12) {
                hourStr = (hour < 12 ? "上午" : "下午") + hour;
            } else if (hour < 22) {
                hourStr = "下午0" + (hour - 12);
            } else {
                hourStr = "下午" + (hour - 12);
            }
        }
        minStr = min < 10 ? ("0" + min) : ("" + min);

        String timeformat = "";
        // Every comparison reads the current time again through a fresh Calendar instance.
        if (Calendar.getInstance().get(Calendar.YEAR) == year) {
            if (Calendar.getInstance().get(Calendar.MONTH) == month) {
                if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == day) {
                    timeformat = hourStr + ":" + minStr;
                } else if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == day + 1) {
                    timeformat = "昨天 " + hourStr + ":" + minStr;
                } else {
                    timeformat = (month + 1) + "月" + day + "日 " + hourStr + ":" + minStr;
                }
            } else {
                timeformat = (month + 1) + "月" + day + "日 " + hourStr + ":" + minStr;
            }
        } else {
            timeformat = year + "年" + (month + 1) + "月" + day + "日 " + hourStr + ":" + minStr;
        }
        return timeformat;
    }

    public static boolean isTime24(Context context) {
        String strTimeFormat = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        // A missing or empty system value counts as 12-hour; only the exact string "24" selects
        // 24-hour output.
        if (TextUtils.isEmpty(strTimeFormat)) {
            return false;
        }
        return strTimeFormat.equals("24");
    }

    public static String getPetAge(long birthday) {
        String age = "";
        // A birthday of 0 is treated as unset and reported as the minimum label "1个月".
        if (birthday == 0) {
            return "1个月";
        }
        Calendar cal = Calendar.getInstance();
        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
        cal.setTimeInMillis(birthday);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
        // The year difference is lowered by one when this year's birthday has not arrived yet,
        // checked by month and then by day.
        int _age = yearNow - yearBirth;
        int _month = monthNow - monthBirth;
        int _day = dayOfMonthNow - dayOfMonthBirth;
        // Example: born at month index 4 day 20, now month index 2 day 10 a year later; _age is 1,
        // the earlier month drops it to 0.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (_day < 0) {
                    _age--;
                }
            } else {
                _age--;
            }
        }
        if (_age < 0) {
            age = "1个月";
        } else if (_age == 0) {
            // Continuing the example: _day is -10, so _month goes from -2 to -3 and then wraps by
            // 12 to 9, giving "9个月".
            if (_day < 0) {
                _month--;
            }
            if (_month < 0) {
                _month += 12;
            }

            // Less than a full month, including a birthday in the future, is still reported as one
            // month, so the label is never zero.
            if(_month <= 0){
                age = "1个月";
            }else {
                age = _month + "个月";
            }

        } else {
            age = _age + "岁";
        }
        return age;
    }

    /**
     * Ages of 1 month or less give "1个月", 2 to 11 give the month count, and 12 or more give whole
     * years by truncation, e.g. 23 gives "1岁".
     */
    public static String convertAgeFromMonth(int monthAge) {
        String result = "1个月";
        int yearHasMonth = 12;
        if (monthAge > 1) {
            if (monthAge > yearHasMonth - 1) {
                result = (monthAge / yearHasMonth) + "岁";
            } else {
                result = monthAge + "个月";
            }
        }
        return result;
    }

    /**
     * Same birthday-passed adjustment as getPetAge, but returns a number; 0 means unset, and any
     * computed age of zero or below is raised to 1.
     */
    public static int getUserAge(long birthday) {
        int age = 0;
        if (birthday == 0) {
            return 0;
        }
        Calendar cal = Calendar.getInstance();
        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
        cal.setTimeInMillis(birthday);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
        int _age = yearNow - yearBirth;
        int _day = dayOfMonthNow - dayOfMonthBirth;
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (_day < 0) {
                    _age--;
                }
            } else {
                _age--;
            }
        }
        if (_age <= 0) {
            age = 1;
        } else {
            age = _age;
        }
        return age;
    }

    /**
     * Takes a 1-based month and maps it to an index from 1 to 12 that increments at a fixed cutoff
     * day in each month, e.g. month 3 day 21 gives 3 while day 20 gives 2.
     */
    public static int getHoroscope(int month, int day) {
        int horoscope = 0;
        // A month outside 1 to 12 matches no case and returns 0; the day is not range-checked.
        switch (month) {
            case 1:
                if (day < 20) {
                    horoscope = 12;
                } else {
                    horoscope = 1;
                }
                break;
            case 2:
                if (day < 19) {
                    horoscope = 1;
                } else {
                    horoscope = 2;
                }
                break;
            case 3:
                if (day < 21) {
                    horoscope = 2;
                } else {
                    horoscope = 3;
                }
                break;
            case 4:
                if (day < 20) {
                    horoscope = 3;
                } else {
                    horoscope = 4;
                }
                break;
            case 5:
                if (day < 21) {
                    horoscope = 4;
                } else {
                    horoscope = 5;
                }
                break;
            case 6:
                if (day < 22) {
                    horoscope = 5;
                } else {
                    horoscope = 6;
                }
                break;
            case 7:
                if (day < 23) {
                    horoscope = 6;
                } else {
                    horoscope = 7;
                }
                break;
            case 8:
                if (day < 23) {
                    horoscope = 7;
                } else {
                    horoscope = 8;
                }
                break;
            case 9:
                if (day < 23) {
                    horoscope = 8;
                } else {
                    horoscope = 9;
                }
                break;
            case 10:
                if (day < 24) {
                    horoscope = 9;
                } else {
                    horoscope = 10;
                }
                break;
            case 11:
                if (day < 23) {
                    horoscope = 10;
                } else {
                    horoscope = 11;
                }
                break;
            case 12:
                if (day < 22) {
                    horoscope = 11;
                } else {
                    horoscope = 12;
                }
                break;
        }
        return horoscope;
    }

    public static boolean isHarassTime() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(System.currentTimeMillis()));
        int hour = c.get(Calendar.HOUR_OF_DAY);
        // True from 23:00 through 08:59 local time, both ends inclusive by hour.
        if (hour <= 8 || hour >= 23) {
            return true;
        }
        return false;
    }
    /**
     * Takes a millisecond duration and returns whole hours and leftover whole minutes, e.g.
     * 5,400,000 gives "1h30m"; seconds are dropped.
     */
    public static String getHardwareCardTime(long time) {
        if (time <= 0) {
            return "0h0m";
        }
        long countTimeHour = time / (3600 * 1000);
        long countTimeMins = time % (3600 * 1000) / 60000;
        return countTimeHour + "h" + countTimeMins + "m";
    }
    /**
     * Difference of day indices counted from the epoch in UTC, not local days, e.g. 86,399,999 and
     * 86,400,000 give 1 though they are one millisecond apart.
     */
    public static long getIntervalDay(long time1, long time2) {
        return time2 / ONE_DAT_TIME_MILLS - time1 / ONE_DAT_TIME_MILLS;
    }

    /**
     * 转换播放时间，将秒转换成 00:00:00 的形式
     */
    public static String getPlayTime(long time) {
        StringBuilder sb = new StringBuilder();
        try {
            // Input is in seconds; 3725 splits into 1 hour, 2 minutes and 5 seconds.
            long hour = time / HOUR_IN_SEC;
            long minute = time % HOUR_IN_SEC / MINUTES_IN_SEC;
            long second = time % HOUR_IN_SEC % MINUTES_IN_SEC;
            // The hour part appears only when nonzero, so 3725 gives "01:02:05" while 65 gives
            // "01:05".
            if (hour > 0) {
                sb.append(getDoubleStrNum(hour));
                sb.append(":");
            }
            sb.append(getDoubleStrNum(minute)).append(":").append(getDoubleStrNum(second));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public static String getPlayTime(String time) {
        String playTime = "00:00";
        try {
            // Text that is not a whole number, including null, throws NumberFormatException here
            // and leaves the default "00:00".
            long timeStamp = Long.valueOf(time);
            playTime = getPlayTime(timeStamp);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return playTime;
    }

    /**
     * Pads values below 10 with one leading zero; larger values are printed in full, so 120 hours
     * stays "120".
     */
    private static String getDoubleStrNum(long num) {
        return num > 9 ? ("" + num) : ("0" + num);
    }
}
