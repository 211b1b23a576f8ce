/*
 * Permission guide variant with its own layout and height that closes the same way: a mode 1 copy
 * animates away where isSpecialDevice() is true, or is dismissed directly, and then
 * dismissPermissionViewBackPop closes this view.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.widget.ImageView
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.util.isSpecialDevice

class PermissionViewBackPop(context: Context?, mode: Int) : PermissionViewBase(context, mode) {
    override fun getLayoutResourceId(): Int {
        return com.ikeepapps.android.novasecurity.R.layout.view_permission_guide_backpop
    }

    override fun show() {
        super.show()
        findViewById<ImageView>(R.id.ivClosePermission).setOnClickListener {
            closeWindow()
        }
    }

    fun closeWindow() {
        // Mode 1 gives the copy a window as tall as the screen, so its content has room to move
        // while it animates.
        val permissionView = PermissionViewBackPop(context, 1)
        if (isSpecialDevice()) {
            FloatWindow.setPermissionViewBase(permissionView)
            permissionView.startDismissAnimation()
        } else {
            // 消失
            permissionView.dismiss()
        }
        FloatWindow.dismissPermissionViewBackPop(context, true)
    }

    override fun getLayoutHeight(): Int {
        return context.resources.getDimensionPixelOffset(com.cylerix.android.battery.R.dimen.height_guide_permission_back)
    }
}
