/*
 * Styles an Activity's status bar view, title bar, back icon and subtitle as one set.
 * applyLightTheme uses color c3 with a white subtitle and the standard back icon. applyDarkTheme
 * uses color_bg with a black subtitle, a black back icon and StatusBarUtil's light status bar
 * mode.
 */
package com.cylerix.android.keepsafe.util

import android.app.Activity
import android.view.View
import androidx.core.content.ContextCompat
import com.cylerix.android.battery.R
import com.skyunion.android.base.coustom.view.PTitleBarView
import com.skyunion.android.base.utils.statusbar.StatusBarUtil

fun applyLightTheme(mStatusBarView: View, mPTitleBarView: PTitleBarView, context: Activity) {
    mStatusBarView.setBackgroundColor(context.resources.getColor(R.color.c3))
    mPTitleBarView.setBackgroundColorResource(context.resources.getColor(R.color.c3))
    mPTitleBarView.setPageLeftBackDrawable(context, com.android.skyunion.bonus.R.drawable.ic_back)
    mPTitleBarView.setSubTitleColor(ContextCompat.getColor(context, com.skyunion.android.base.R.color.white))
    // The system status bar gets the same c3 color as the custom status bar view and the title
    // bar.
    StatusBarUtil.setColor(context, context.resources.getColor(R.color.c3))
}

fun applyDarkTheme(mStatusBarView: View, mPTitleBarView: PTitleBarView, context: Activity) {
    mStatusBarView.setBackgroundColor(context.resources.getColor(com.ikeepapps.android.novasecurity.R.color.color_bg))
    mPTitleBarView.setBackgroundColorResource(context.resources.getColor(com.ikeepapps.android.novasecurity.R.color.color_bg))
    mPTitleBarView.setSubTitleColor(ContextCompat.getColor(context,
        com.skyunion.android.base.R.color.black))
    mPTitleBarView.setPageLeftBackDrawable(context, com.ikeepapps.android.novasecurity.R.drawable.ic_back_black)
    // The light status bar variant is paired here with a black subtitle and a black back icon.
    StatusBarUtil.setLightStatusBarColor(context, context.resources.getColor(com.ikeepapps.android.novasecurity.R.color.color_bg))
}
