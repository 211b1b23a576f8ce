package com.cylerix.android.keepsafe.data

import android.graphics.drawable.Drawable

/**
 * One row of the data-usage ranking: an app and the bytes it used (flow). tag names the list
 * the row belongs to (e.g. "type_flow_app_day"); type 1 is an app row, 0 an ad row.
 */
class FlowAppInfo(
    val name: String,
    val icon: Drawable?,
    val flow: Long,
    val packageName: String,
    val tag: String,
    val type: Int
)
