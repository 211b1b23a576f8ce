package com.cylerix.android.keepsafe.util

object LowPowerUtil {

    /**
     * Always returns false; no device state is read.
     */
    fun isPowerSaveEnabled(): Boolean {
        return false
    }
}
