/*
 * Bottom permission guide whose close icon hands off to a new mode 1 copy of itself. Where
 * isSpecialDevice() is true, the copy plays the base class's shrink-and-fade animation; otherwise
 * it is dismissed at once. FloatWindow then closes this view.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.widget.ImageView
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.util.isSpecialDevice

class PermissionView(context: Context?, mode: Int) : PermissionViewBase(context, mode) {

    override fun getLayoutResourceId(): Int {
        return com.ikeepapps.android.novasecurity.R.layout.view_permission_guide
    }

    fun closeWindow() {
        val permissionView = PermissionView(context, 1)
        if (isSpecialDevice()) {
            FloatWindow.setPermissionViewBase(permissionView)
            permissionView.startDismissAnimation()
        } else {
            // 消失
            permissionView.dismiss()
        }
        FloatWindow.dismissPermissionView(context, true)
    }

    override fun show() {
        super.show()
        findViewById<ImageView>(R.id.ivClosePermission).setOnClickListener {
            closeWindow()
        }
    }

    override fun getLayoutHeight(): Int {
        // Gives the window height in mode 0 and feeds the animation's vertical target. The base
        // constructor calls it, so it must not read this class's own properties.
        return context.resources.getDimensionPixelOffset(com.cylerix.android.battery.R.dimen.height_guide_permission)
    }
}
