package com.cylerix.android.keepsafe.util;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;

/**
 * Battery facts the charge screens show.
 */
public final class Battery {
    private Battery() {
    }

    /**
     * Design capacity in mAh, read from the framework's power profile; when that is unavailable,
     * estimated from the charge counter and the current level; 0 when neither is known.
     */
    public static int getCapacity(Context context) {
        try {
            Class<?> profileClass = Class.forName("com.android.internal.os.PowerProfile");
            Object profile = profileClass.getConstructor(Context.class).newInstance(context);
            Object value = profileClass.getMethod("getBatteryCapacity").invoke(profile);
            if (value instanceof Number && ((Number) value).doubleValue() > 0) {
                return (int) Math.round(((Number) value).doubleValue());
            }
        } catch (Throwable ignored) {
            // fall through to the estimate
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            if (bm != null) {
                int chargeMicroAh = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
                int percent = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                if (chargeMicroAh > 0 && percent > 0) {
                    return (int) ((long) chargeMicroAh * 100L / percent / 1000L);
                }
            }
        }
        return 0;
    }
}
