package com.syvitia.common;

/** Clock in seconds. */
public class TimeUtil {
    private TimeUtil() {
    }

    public static long getCurrentSeconds() {
        return System.currentTimeMillis() / 1000;
    }
}
