/*
 * Inflates view_report_content into a FrameLayout and fills its vgContainer from a
 * UseReportContentData. bindContent appends six UseReportContentViewItem rows in a fixed order.
 * Five of them pair a type constant with one time and one count from the data, and the fourth is
 * built from UseReportContentViewImgData. Each call only appends, so binding twice shows twelve
 * rows.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.cylerix.android.keepsafe.data.UseReportContentData
import com.ikeepapps.android.novasecurity.R
import kotlinx.android.synthetic.main.view_report_content.view.*

class UseReportContentView : FrameLayout {

    // Both constructors inflate the layout first, so vgContainer exists before bindContent is
    // called.
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.view_report_content, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.view_report_content, this)
    }



    fun bindContent(useReportContentData: UseReportContentData)
    {
        vgContainer.addView(
            UseReportContentViewItem(
                context,
                UseReportContentViewItem.junkType,
                useReportContentData.launchTime,
                useReportContentData.clickCount
            )
        )

        vgContainer.addView(
            UseReportContentViewItem(
                context,
                UseReportContentViewItem.phoneBoostType,
                useReportContentData.lastUsedTime,
                useReportContentData.scanCount
            )
        )
        vgContainer.addView(
            UseReportContentViewItem(
                context,
                UseReportContentViewItem.appCleanType,
                useReportContentData.foregroundTime,
                useReportContentData.cleanCount
            )
        )

        // This row maps backgroundTime to size, shareCount to percent and launchCount to imageRes.
        val imgData = UseReportContentViewImgData()
        imgData.size = useReportContentData.backgroundTime
        imgData.percent = useReportContentData.shareCount
        imgData.imageRes = useReportContentData.launchCount
        vgContainer.addView(
            UseReportContentViewItem(
                context,
                imgData
            )
        )
        vgContainer.addView(
            UseReportContentViewItem(
                context,
                UseReportContentViewItem.largeFileType,
                useReportContentData.installTime,
                useReportContentData.deleteCount
            )
        )
        vgContainer.addView(
            UseReportContentViewItem(
                context,
                UseReportContentViewItem.softwareType,
                useReportContentData.uninstallTime,
                useReportContentData.errorCount
            )
        )
    }
}
