/*
 * View extensions that convert dp to whole pixels using the display density and resolve a color
 * resource through ContextCompat.
 */
@file:JvmName("ViewExKt")

package com.cylerix.android.keepsafe.widget

import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/***
 * dip与像素换算
 *
 */
fun View.dp2px(dp: Float): Int {
    val scale = context.resources.displayMetrics.density
    // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10dp at density 2.75 gives
    // 27.5 + 0.5 = 28.
    return (scale * dp + 0.5).toInt()
}

@ColorInt
fun View.getColor(@ColorRes id: Int): Int {
    return ContextCompat.getColor(context, id)
}
