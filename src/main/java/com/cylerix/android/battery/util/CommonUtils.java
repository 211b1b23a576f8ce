package com.cylerix.android.battery.util;

import android.content.Context;

import com.cylerix.android.keepsafe.util.Battery;

/** Battery maths for the charging notification: capacity and hour/minute splits. */
public final class CommonUtils {
    private CommonUtils() {
    }

    /** Design capacity in mAh (3000 when the device does not tell). */
    public static Number getBatteryCapacity(Context context) {
        int capacity = Battery.getCapacity(context);
        return capacity > 0 ? capacity : 3000;
    }

    public static int hoursOf(int minutes) {
        return minutes / 60;
    }

    public static int minutesOf(int minutes) {
        return minutes % 60;
    }

    public static long hoursOfMillis(long millis) {
        return millis / 3_600_000L;
    }

    public static long minutesOfMillis(long millis) {
        return millis / 60_000L % 60;
    }
}
