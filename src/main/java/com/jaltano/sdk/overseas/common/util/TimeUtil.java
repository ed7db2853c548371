/*
 * Produces current-time strings and epoch seconds, and decides whether a yyyy-MM-dd string is
 * today, yesterday or tomorrow on the device calendar. The day checks parse through getDateFormat
 * and compare year plus day-of-year. The retention checks build an offset date with
 * getRetentedUserDay and compare it as exact text with the activation value read from
 * SdCardDataManager. Every method is static and keeps no state between calls. For any retention
 * check to match, the stored activation value has to use the same yyyy-MM-dd form.
 */
package com.jaltano.sdk.overseas.common.util;

import android.text.format.Time;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.data.SdCardDataManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {
    /**
     * Whole seconds since the epoch, truncated by integer division, so 1999 ms gives 1. If
     * anything throws, a fixed fallback constant is logged and returned instead.
     */
    public static long unixTime() {
        try {
            return System.currentTimeMillis() / 1000;
        } catch (Throwable e1) {
            e1.printStackTrace();
            Log.e("TimeUtil unixTime, " + e1.getMessage());
            return 19970701;
        }
    }

    /**
     * Same seconds value as unixTime but as decimal text, with the fallback constant also returned
     * as text.
     */
    public static String unixTimeString() {
        try {
            return String.valueOf(System.currentTimeMillis() / 1000);
        } catch (Throwable e1) {
            e1.printStackTrace();
            Log.e("TimeUtil unixTime, " + e1.getMessage());
            return "19970701";
        }
    }

    /**
     * Today's date as yyyy-MM-dd in the zone named by the id. TimeZone.getTimeZone falls back to
     * GMT for an id it does not recognise, so a misspelled id yields the GMT date rather than an
     * error.
     */
    public static String getTimeZoomTime(String timeZoomId) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone(timeZoomId));

        return format.format(new Date());
    }

    /**
     * Current time with dash-separated fields down to seconds, computed in the zone string "GMT+8"
     * rather than the device zone.
     */
    public static String now() {
        Time time = new Time("GMT+8");
        time.setToNow();
        return time.format("%Y-%m-%d-%H-%M-%S");
    }

    /**
     * Current time as 14 digits with no separators, in the device's default zone.
     */
    public static String now1() {
        Time t = new Time();
        t.set(System.currentTimeMillis());
        return t.format("%Y%m%d%H%M%S");
    }

    public static String nowYYDDMM() {
        Time time = new Time("GMT+8");
        time.setToNow();
        return time.format("%Y-%m-%d %H:%M:%S");
    }

    public static String nowMinute() {
        Time time = new Time("GMT+8");
        time.setToNow();
        return time.format("%Y-%m-%d-%H-%M");
    }

    public static String nowHour() {
        Time time = new Time("GMT+8");
        time.setToNow();
        return time.format("%Y-%m-%d-%H");
    }

    /**
     * Date only, in the "GMT+8" zone. Compare getDate, which uses the device zone and can differ
     * near midnight.
     */
    public static String nowDay() {
        Time time = new Time("GMT+8");
        time.setToNow();
        return time.format("%Y-%m-%d");
    }

    /**
     * Parses dayStr as yyyy-MM-dd and matches only when both the year and the day-of-year equal
     * the current ones. Unparsable, null or empty input is swallowed by the catch and gives false.
     */
    public static boolean isToday(String dayStr) {
        try {
            Calendar today = Calendar.getInstance();
            today.setTime(new Date(System.currentTimeMillis()));

            Calendar calDay = Calendar.getInstance();
            calDay.setTime(getDateFormat().parse(dayStr));
            if (calDay.get(Calendar.YEAR) == today.get(Calendar.YEAR) && calDay.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) == 0) {
                return true;
            }
        } catch (Throwable e) {
        }

        return false;
    }

    /**
     * Needs the same year and a day-of-year one lower than today's, so both dates must fall in the
     * same calendar year.
     */
    public static boolean isYesterday(String dayStr) {
        try {
            Calendar today = Calendar.getInstance();
            today.setTime(new Date(System.currentTimeMillis()));

            Calendar calDay = Calendar.getInstance();
            calDay.setTime(getDateFormat().parse(dayStr));
            if (calDay.get(Calendar.YEAR) == today.get(Calendar.YEAR) && calDay.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) == -1) {
                return true;
            }
        } catch (Throwable e) {
        }

        return false;
    }

    /**
     * Needs the same year and a day-of-year one higher than today's. As in the other checks, any
     * parse failure yields false.
     */
    public static boolean isTomorrow(String dayStr) {
        try {
            Calendar today = Calendar.getInstance();
            today.setTime(new Date(System.currentTimeMillis()));

            Calendar calDay = Calendar.getInstance();
            calDay.setTime(getDateFormat().parse(dayStr));
            if (calDay.get(Calendar.YEAR) == today.get(Calendar.YEAR) && calDay.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) == 1) {
                return true;
            }
        } catch (Throwable e) {
        }

        return false;
    }

    /**
     * A two-digit year followed by month, day, hour, minute and second, 12 digits in the device
     * zone. DateFormat.format accepts the Long millisecond value directly, and an empty string
     * comes back if formatting throws.
     */
    public static String getRegNameNow() {
        String dateStr = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
            dateStr = sdf.format(System.currentTimeMillis());
        } catch (Throwable e) {
        }
        return dateStr;
    }

    /**
     * Each call creates a new ThreadLocal, so the null check always passes and every caller gets
     * its own fresh yyyy-MM-dd formatter. Nothing is shared between threads or calls.
     */
    public static SimpleDateFormat getDateFormat() {
        ThreadLocal<SimpleDateFormat> threadLocalDate = new ThreadLocal<>();
        if (threadLocalDate.get() == null) {
            threadLocalDate.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
        }

        return threadLocalDate.get();
    }

    /**
     * Formats a millisecond timestamp in the device zone using Locale.CHINA symbols.
     */
    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }

    /**
     * Calendar.add rolls the offset across month and year ends, so day = -1 on the first of a
     * month yields the last day of the previous month. Positive values move forward.
     */
    public static String getRetentedUserDay(int day) {

        Calendar calendar = Calendar.getInstance(); //获取日历
        calendar.add(Calendar.DAY_OF_MONTH, day); //在日历中加上指定天数
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd"); // 格式化时间
        String time = format.format(calendar.getTime());// 格式化偏移后的日期
        return time;

    }

    /**
     * Today as yyyy-MM-dd in the device zone, the same text getRetentedUserDay(0) produces.
     */
    public static String getDate() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd"); // 格式化时间
        String time = format.format(calendar.getTime());
        return time;
    }

    /**
     * True when the stored activation date equals yesterday's date string.
     */
    public static boolean isRetentedUserFirstDay() {
        String activationTime = SdCardDataManager.getInstance().getOnlineTimeData("Activation");
        if (activationTime.equals(getRetentedUserDay(-1))) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isRetentedUserSecondDay() {
        String activationTime = SdCardDataManager.getInstance().getOnlineTimeData("Activation");
        if (activationTime.equals(getRetentedUserDay(-2))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Offset -6 means activation was six days before today, so today is the seventh day when
     * activation day counts as the first.
     */
    public static boolean isRetentedUserSevenDay() {
        String activationTime = SdCardDataManager.getInstance().getOnlineTimeData("Activation");
        if (activationTime.equals(getRetentedUserDay(-6))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Generalises the checks above: retentedCount -1 behaves like isRetentedUserFirstDay, -2 like
     * isRetentedUserSecondDay and -6 like isRetentedUserSevenDay. Positive counts compare against
     * future dates.
     */
    public static boolean isRetentedUserDay(int retentedCount) {
        String activationTime = SdCardDataManager.getInstance().getOnlineTimeData("Activation");
        getRetentedUserDay(retentedCount);
        if (activationTime.equals(getRetentedUserDay(retentedCount))) {
            return true;
        } else {
            return false;
        }
    }
}
