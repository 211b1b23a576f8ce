/*
 * Small non-focusable floating message shown after the accelerate animation. show() displays it
 * and posts a dismiss 2 seconds later. The back key is ignored, so only that timer removes it.
 */
package com.cylerix.android.keepsafe.widget.floatwindow

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.WindowManager
import com.ikeepapps.android.novasecurity.R
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.BaseFloatView

@SuppressLint("ViewConstructor")
class HomeWidgetAccelerateToast(context: Context) : BaseFloatView(context) {
    init {
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        windowParams.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    override fun show() {
        super.show()
        BaseApp.postDelayed({ dismiss() }, 2 * 1000L)
    }

    override fun onBackPressed() {

    }

    override fun getLayoutResourceId(): Int {
        return R.layout.view_home_widget_accelerate_toast
    }

}
