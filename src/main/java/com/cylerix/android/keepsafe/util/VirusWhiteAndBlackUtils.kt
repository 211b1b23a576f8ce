package com.cylerix.android.keepsafe.util

import com.skyunion.android.base.BaseApp

/**
 * Package allow / deny lists of the virus scans: allowed packages skip the engine, denied ones are
 * reported as suspicious without a scan.
 */
object VirusWhiteAndBlackUtils {
    private val WHITE_LIST = setOf(
        "com.android.vending", "com.google.android.gms", "com.google.android.gsf",
        "com.google.android.webview", "com.android.chrome"
    )
    private val BLACK_LIST = setOf(
        "com.android.smsspy", "com.hiddad.loader", "com.keylog.spyware", "com.ransom.locker"
    )

    @JvmStatic
    fun isInWhiteList(packageName: String?): Boolean =
        packageName != null && (packageName in WHITE_LIST || packageName == BaseApp.getInstance().context.packageName)

    @JvmStatic
    fun isInBlackList(packageName: String?): Boolean = packageName != null && packageName in BLACK_LIST
}
