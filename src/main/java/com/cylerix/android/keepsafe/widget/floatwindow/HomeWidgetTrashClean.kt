package com.cylerix.android.keepsafe.widget.floatwindow

import android.content.Context
import com.cylerix.android.keepsafe.ui.clean.TrashCleanGlobalManager
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.skyunion.android.base.BaseApp

/**
 * The 1x1 clean widget's run: cleans the junk through [TrashCleanGlobalManager] (scan first when
 * the last scan is old), then closes itself and shows [HomeWidgetTrashCleanToast] with the bytes freed.
 */
class HomeWidgetTrashClean(private val context: Context? = BaseApp.getInstance().getContext()) :
    TrashCleanGlobalManager.CleanCallback {
    private var showing = false

    fun show() {
        showing = true
        TrashCleanGlobalManager.getInstance().clean(this, null)
    }

    fun dismiss() {
        showing = false
    }

    override fun onCleaned(s: Long) = finish(s)

    override fun onCleanError(exceptions: Throwable?) = finish(0L)

    private fun finish(cleaned: Long) {
        if (!showing) return
        FloatWindow.dismissHomeWidgetTrashClean(context)
        HomeWidgetTrashCleanToast(context ?: BaseApp.getInstance().getContext()).showCleanResult(cleaned)
    }
}
