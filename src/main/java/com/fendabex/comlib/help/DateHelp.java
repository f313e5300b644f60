/*
 * Date helpers built on SimpleDateFormat and Calendar: pattern constants with factory methods,
 * parsing that returns null on failure, and formatting of Date, Calendar and numeric timestamps.
 * It also offers day-level comparison and arithmetic and Chinese weekday labels. The formatters
 * and getCalendar take their locale from Config.getLocale.
 */
package com.fendabex.comlib.help;

import com.fendabex.comlib.Config;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateHelp {

    /**
     * The labels start with Sunday, matching Calendar.DAY_OF_WEEK where Sunday is 1.
     */
    public static final String[] weeks = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public static final String DateFormatyyyy_MM_dd_HHmm = "yyyy-MM-dd HH:mm";
    public static final String DateFormatyyyyMMdd_HHmmss = "yyyy/MM/dd HH:mm:ss";
    public static final String DateFormatyyyy_MM_dd = "yyyy-MM-dd";
    public static final String DateFormatHHmm = "HH:mm";

    /**
     * Returns a fresh instance on each call, because SimpleDateFormat keeps mutable state and is
     * not thread-safe.
     */
    static public SimpleDateFormat getDateFormatyyyy_MM_dd_HHmm() {
        return new SimpleDateFormat(DateFormatyyyy_MM_dd_HHmm, Config.getLocale());
    }

    static public SimpleDateFormat getDateFormatHHmm() {
        return new SimpleDateFormat(DateFormatHHmm, Config.getLocale());
    }

    static public SimpleDateFormat getDateFormatyyyy_MM_dd() {
        return new SimpleDateFormat(DateFormatyyyy_MM_dd, Config.getLocale());
    }

    public static String getWeekStr(Calendar date) {
        // DAY_OF_WEEK runs from 1 to 7, so subtracting 1 maps Sunday to index 0.
        return weeks[date.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Expects 0 for Sunday through 6 for Saturday; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getWeekStr(int week) {
        return weeks[week];
    }

    public static Date toDate(SimpleDateFormat source, String sdate) {
        Date date = null;
        try {
            date = source.parse(sdate);
        } catch (ParseException e) {

        }
        return date;
    }

    public static Calendar toCalendar(SimpleDateFormat source, String sdate) {
        Calendar calendar = null;
        try {
            Date date = source.parse(sdate);
            if (date == null) {
                return null;
            }
            calendar = getCalendar();
            calendar.setTime(date);
        } catch (Exception e) {
            // Any failure, not only ParseException, yields null.
            return null;
        }
        return calendar;
    }

    public static String toString(SimpleDateFormat to, long timestamp) {
        Date date = new Date(timestamp);
        return to.format(date);
    }

    public static String toString(SimpleDateFormat to, String timestamp) {
        // The numeric string is first scaled to milliseconds. If that gives 0, the input string is
        // returned unchanged.
        long t = TimestampHoldMs(StringUtils.toLong(timestamp, 0));
        if (t != 0) {
            return toString(to, t);
        } else {
            return timestamp;
        }
    }

    public static String toString(SimpleDateFormat source, Date date) {
        return source.format(date);
    }

    public static String toString(SimpleDateFormat source, Calendar date) {
        return source.format(date.getTime());
    }


    public static String timeTrimMs(String time) {
        if (time != null) {
            try {
                // Drops everything from the last colon, so "12:30:45" becomes "12:30". With no
                // colon, substring throws and the input comes back unchanged.
                time = time.substring(0, time.lastIndexOf(":"));
            } catch (Exception e) {

            }
        }
        return time;
    }

    /**
     * 获取日历
     */
    public static Calendar getCalendar() {
        Calendar c = Calendar.getInstance(TimeZone.getDefault(), Config.getLocale());
        c.setFirstDayOfWeek(Calendar.SUNDAY);
        return c;
    }

    /**
     * 日历的时分秒毫秒设置成0
     */
    public static Calendar clearTime(Calendar ca) {
        // Works on a clone so the caller's calendar is not modified.
        Calendar c = (Calendar) ca.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.clear(Calendar.MINUTE);
        c.clear(Calendar.SECOND);
        c.clear(Calendar.MILLISECOND);
        return c;
    }

    /**
     * 增加或减少天数
     *
     * @param c_ 需要增加的时间
     * @param day 增加的天数
     */
    public static Calendar addDate(Calendar c_, int day) {
        // Only year, month and day are copied; the other fields keep the current time of the new
        // calendar. add rolls over month and year boundaries.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, c_.get(Calendar.YEAR));
        c.set(Calendar.MONTH, c_.get(Calendar.MONTH));
        c.set(Calendar.DATE, c_.get(Calendar.DATE));
        c.add(Calendar.DAY_OF_MONTH, day);
        return c;
    }

    public static int[] addMonth(int year, int month, int offset) {
        int newMonth = month;
        int newYear = year;

        // A result past December moves to January of the next year, and one before January moves
        // to December of the previous year. For example, month 12 with offset 1 gives {year + 1,
        // 1}.
        newMonth = month + offset;

        if (newMonth < 1)// 向前翻多月
        {
            newYear = year - 1;
            newMonth = 12;
        } else if (newMonth > 12)// 向后翻多月
        {
            newYear = year + 1;
            newMonth = 1;
        }
        return new int[]{newYear, newMonth};
    }

    /**
     * 按日比较两个日历，返回 1、0 或 -1
     */
    public static int compareToDay(Calendar Calendar1, Calendar Calendar2) {
        // Both sides are truncated to midnight first, so two times on the same day compare as 0.
        long thisTime = clearTime(Calendar1).getTimeInMillis();
        long time = clearTime(Calendar2).getTimeInMillis();
        return thisTime > time ? 1 : thisTime == time ? 0 : -1;
    }

    /**
     * 判断是否同一日
     */
    public static boolean isSameDate(Calendar Calendar1, Calendar Calendar2) {
        try {
            return Calendar1.get(Calendar.YEAR) == Calendar2.get(Calendar.YEAR)
                    && Calendar1.get(Calendar.MONTH) == Calendar2.get(Calendar.MONTH)
                    && Calendar1.get(Calendar.DATE) == Calendar2.get(Calendar.DATE);
        } catch (Exception e) {
            // A null argument or any other failure counts as not the same day.
            return false;
        }
    }

    public static long TimestampHoldMs(long time) {
        // Values below 10 are returned as they are, which keeps 0 from looping forever.
        if (time < 10) {
            return time;
        }
        // Multiplies by 10 until the value has at least 13 digits, turning seconds into
        // milliseconds: 1600000000 becomes 1600000000000 after three steps.
        while (time < 1000000000000l) {
            time *= 10;
        }
        return time;

    }

}
