package com.cylerix.android.keepsafe.data

import com.skyunion.android.base.utils.SPHelper

/**
 * Remembers when the phone boost, the CPU cooler and the battery saver last ran, and decides
 * whether a new scan is worth it or the "already optimized" result is shown instead.
 */
class AccelerateManager {
    companion object {
        /** A finished job counts as fresh for this long. */
        const val FRESH_MILLIS = 5 * 60 * 1000L
        private const val KEY_ACCELERATE = "accelerate_manager_boost_time"
        private const val KEY_COOL = "accelerate_manager_cool_time"
        private const val KEY_BATTERY = "accelerate_manager_battery_time"

        private fun isStale(key: String): Boolean {
            val last = SPHelper.getInstance().getLong(key, 0L)
            val now = System.currentTimeMillis()
            return last <= 0L || now < last || now - last >= FRESH_MILLIS
        }

        private fun mark(key: String) = SPHelper.getInstance().putLong(key, System.currentTimeMillis())

        /** Phone boost done (every listed app chosen). */
        @JvmStatic fun updateAccelerateTime() = mark(KEY_ACCELERATE)

        /** CPU cooling done. */
        @JvmStatic fun resetAccelerate() = mark(KEY_COOL)

        /** Battery saving done. */
        @JvmStatic fun onAccelerateClick() = mark(KEY_BATTERY)

        @JvmStatic fun shouldScanAccelerate(): Boolean = isStale(KEY_ACCELERATE)
        @JvmStatic fun shouldScanCpu(): Boolean = isStale(KEY_COOL)
        @JvmStatic fun shouldScanBattery(): Boolean = isStale(KEY_BATTERY)

        /** Badges: a boost / a cool-down may be offered again. */
        @JvmStatic fun isAccelerateAvailable(): Boolean = shouldScanAccelerate()
        @JvmStatic fun isCoolDownAvailable(): Boolean = shouldScanCpu()
    }
}
