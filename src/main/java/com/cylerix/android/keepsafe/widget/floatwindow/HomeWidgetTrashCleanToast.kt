/*
 * Floating non-focusable toast that reports how much junk was cleaned. Callers use
 * showCleanResult(), which shows the window, fills in the message and schedules dismissal after 2
 * seconds; back presses are ignored.
 */
package com.cylerix.android.keepsafe.widget.floatwindow

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.util.CleanUnitUtil
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.BaseFloatView
import com.skyunion.android.base.utils.StorageUtil

@SuppressLint("ViewConstructor")
class HomeWidgetTrashCleanToast(context: Context) : BaseFloatView(context) {

    init {
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        windowParams.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    fun showCleanResult(cleanedBytes: Long) {
        // Calls the base show() directly, and the text is set after the window is already showing.
        super.show()
        // Zero or negative byte counts show the fixed result text. Positive counts are converted
        // to a value plus unit and inserted into the Desktop_Cleaned string, with number and unit
        // joined without a space.
        if (cleanedBytes > 0) {
            val size = StorageUtil.convertStorageSize(cleanedBytes)
            findViewById<TextView>(R.id.tvInfo).text = context.getString(com.android.skyunion.bonus.R.string.Desktop_Cleaned, "${CleanUnitUtil.formatValue(size)}${size.unit}")
        } else {
            findViewById<TextView>(R.id.tvInfo).text = context.getString(com.android.skyunion.bonus.R.string.Home_CleanResult_Content2)
        }

        BaseApp.postDelayed({ dismiss() }, 2 * 1000L)
    }

    override fun onBackPressed() {

    }

    override fun getLayoutResourceId(): Int {
        return com.ikeepapps.android.novasecurity.R.layout.view_home_widget_trash_clean_toast
    }

}
