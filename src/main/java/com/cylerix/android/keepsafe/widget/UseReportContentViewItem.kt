package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.ikeepapps.android.novasecurity.R
import com.skyunion.android.base.utils.StorageUtil

/** One row of the daily report: what was done (junk, boost, ...), how much and how many times. */
class UseReportContentViewItem private constructor(context: Context, title: Int, size: Long, countText: String) : LinearLayout(context) {

    val titleView = TextView(context)
    val sizeView = TextView(context)
    val countView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val pad = (12 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad / 2, pad, pad / 2)
        titleView.setText(title)
        sizeView.text = StorageUtil.convertStorage(size)
        sizeView.setTypeface(sizeView.typeface, Typeface.BOLD)
        sizeView.setPadding(pad, 0, pad, 0)
        countView.text = countText
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(sizeView)
        addView(countView)
    }

    /** A row of one kind: [size] in bytes, done [count] times today. */
    constructor(context: Context, type: Int, size: Long, count: Int) :
            this(context, titleOf(type), size, context.getString(R.string.report_item_times, count))

    /** The photo row: bytes cleaned and the number of photos. */
    constructor(context: Context, data: UseReportContentViewImgData) :
            this(context, R.string.report_item_photos, data.size, context.getString(R.string.report_item_photo_count, data.imageRes))

    companion object {
        const val junkType = 0
        const val phoneBoostType = 1
        const val appCleanType = 2
        const val largeFileType = 3
        const val softwareType = 4

        private fun titleOf(type: Int): Int = when (type) {
            junkType -> R.string.report_item_junk
            phoneBoostType -> R.string.report_item_boost
            appCleanType -> R.string.report_item_app_cache
            largeFileType -> R.string.report_item_large_files
            else -> R.string.report_item_apk
        }
    }
}
