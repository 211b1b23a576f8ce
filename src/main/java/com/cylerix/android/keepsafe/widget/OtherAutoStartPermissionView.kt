/*
 * Floating view that shows an auto-start guide layout and closes on back or when its confirm
 * button is tapped.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.widget.Button
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.util.isSpecialDevice
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.BaseFloatView

/**
 * When no context is passed, the application context from BaseApp is used.
 */
class OtherAutoStartPermissionView @JvmOverloads constructor(context: Context? = BaseApp.getInstance().getAppContext()) : BaseFloatView(context) {
    override fun getLayoutResourceId(): Int {
        return com.ikeepapps.android.novasecurity.R.layout.activity_other_auto_start_guide
    }

    override fun onBackPressed() {
        dismiss()
    }

    override fun show() {
        super.show()
        // The tap first shows the guide float with argument 2, only where isSpecialDevice() is
        // true, and then closes this view through FloatWindow.
        findViewById<Button>(R.id.btn_got)
                .setOnClickListener {
                    if (isSpecialDevice()) {
                        FloatWindow.showGuideFloat(BaseApp.getInstance().getAppContext(), 2) // 显示
                    }
                    FloatWindow.dismissOtherAutoStartPermissionView(context, true)
                }
    }
}
