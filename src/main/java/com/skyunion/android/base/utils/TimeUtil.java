package com.skyunion.android.base.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Dates and durations as text and numbers. */
public class TimeUtil {
    private TimeUtil() {
    }

    private static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** The day of the time, "yyyy-MM-dd". */
    public static String formatDate(long millis) {
        return format(millis, "yyyy-MM-dd");
    }

    /** Today, "yyyy-MM-dd". */
    public static String getTodayDate() {
        return formatDate(System.currentTimeMillis());
    }

    /** Date and time, "yyyy-MM-dd HH:mm:ss". */
    public static String formatTime(long millis) {
        return format(millis, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatTime(long millis, String pattern) {
        return format(millis, pattern);
    }

    /** Now, for file names: "yyyyMMdd_HHmmss". */
    public static String getTimeStamp() {
        return format(System.currentTimeMillis(), "yyyyMMdd_HHmmss");
    }

    /** Calendar days from the first time to the second (negative if the second is earlier). */
    public static int getDaysBetween(long from, long to) {
        return Math.round((startOfDay(to) - startOfDay(from)) / (float) TimeUnit.DAYS.toMillis(1));
    }

    private static long startOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Whole minutes in a duration. */
    public static long getMinutes(long durationMillis) {
        return TimeUnit.MILLISECONDS.toMinutes(durationMillis);
    }

    /** Whole hours in a duration. */
    public static long getHours(long durationMillis) {
        return TimeUnit.MILLISECONDS.toHours(durationMillis);
    }

    /** Whole days in a duration. */
    public static int toDays(long durationMillis) {
        return (int) TimeUnit.MILLISECONDS.toDays(durationMillis);
    }
}
