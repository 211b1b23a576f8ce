/*
 * Reports whether Android's battery saver is on.
 */
package com.cylerix.android.keepsafe.util

import android.content.Context
import android.os.PowerManager
import com.skyunion.android.base.BaseApp

object LowPowerUtil {

    /**
     * Whether the system's battery saver is on.
     */
    fun isPowerSaveEnabled(): Boolean {
        // Uses the application-level BaseApp instance, so no Activity is needed. The mode is read
        // again on each call.
        return (BaseApp.getInstance().getSystemService(Context.POWER_SERVICE) as PowerManager).isPowerSaveMode
    }
}
