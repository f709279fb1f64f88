package com.dorrerel.gamecenter.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期和时间的格式与换算. Dates sent by the server (start and end times) are written
 * "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtil {

    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final long HOUR = 60 * 60 * 1000L;
    private static final long DAY = 24 * HOUR;

    /**
     * A time in milliseconds in the given pattern, or as "yyyy-MM-dd" when the pattern is null.
     */
    public static String getSimpleDateString(long time, String pattern) {
        return new SimpleDateFormat(pattern == null ? DATE_FORMAT : pattern, Locale.CHINA).format(new Date(time));
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.CHINA).format(new Date());
    }

    /**
     * 剩余时间 as "HH:mm:ss", e.g. 3725 seconds give "01:02:05".
     */
    public static String remainTimeByTimeFormat(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Milliseconds of a "yyyy-MM-dd HH:mm:ss" time, or 0 when it can't be read, so an unreadable
     * end time counts as passed.
     */
    public static long stringToLong(String dateTime) {
        if (dateTime == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.CHINA).parse(dateTime.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Whole days from now until the end time: 0 on its last day or after it.
     */
    public static int dateToDay(long now, String endTime) {
        long left = stringToLong(endTime) - now;
        return left > 0 ? (int) (left / DAY) : 0;
    }

    /**
     * Hours from now until the end time, a started hour counting as one: 90 minutes give 2.
     */
    public static int dateToHour(long now, String endTime) {
        long left = stringToLong(endTime) - now;
        return left > 0 ? (int) ((left + HOUR - 1) / HOUR) : 0;
    }
}
