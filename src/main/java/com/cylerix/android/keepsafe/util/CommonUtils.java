package com.cylerix.android.keepsafe.util;

import android.os.BatteryManager;

import androidx.annotation.StringRes;

import com.cylerix.android.keepsafe.R;

import java.util.UUID;

/**
 * Small helpers of the app: purchase payloads, skin links and battery health texts.
 */
public final class CommonUtils {
    private CommonUtils() {
    }

    /** A fresh developer payload for one purchase, so its receipt can be matched to it. */
    public static String createPayload() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Where the unlock screen's skin icon leads: the store page of the skin, whose name is its
     * package name.
     */
    public static String getSkinTarget(String skin) {
        return "market://details?id=" + skin;
    }

    /** Text of a {@link BatteryManager} EXTRA_HEALTH value. */
    @StringRes
    public static int getHealthResId(int health) {
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_GOOD:
                return R.string.battery_health_good;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                return R.string.battery_health_overheat;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                return R.string.battery_health_dead;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                return R.string.battery_health_over_voltage;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                return R.string.battery_health_failure;
            case BatteryManager.BATTERY_HEALTH_COLD:
                return R.string.battery_health_cold;
            default:
                return R.string.battery_health_unknown;
        }
    }
}
