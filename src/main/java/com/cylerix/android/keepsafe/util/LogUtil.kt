package com.cylerix.android.keepsafe.util

import android.util.Log

/**
 * Debug log of the app's feature code: one line per call in logcat under the caller's tag.
 * Long messages are split, since logcat truncates a line at about 4000 characters.
 */
object LogUtil {
    private const val MAX_LINE = 3500

    @JvmStatic
    fun log(tag: String?, msg: String?) {
        val t = if (tag.isNullOrEmpty()) "LogUtil" else tag
        val text = msg ?: "null"
        var start = 0
        do {
            val end = minOf(text.length, start + MAX_LINE)
            Log.d(t, text.substring(start, end))
            start = end
        } while (start < text.length)
    }
}
