package com.cylerix.android.keepsafe.util

import android.app.Activity

/** Background pop-up permission of the security check: the vendor settings page and (the guide overlay is FloatWindow's back-pop view). */
object SafeBackgroundUtils {
    @JvmStatic
    fun openBackgroundSettings(activity: Activity) {
        openBackgroundPopSettings(activity)
    }
}
