package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.ikeepapps.android.novasecurity.R

/** Tells that the Wi-Fi features need the location service and permission; the button goes on. */
class WifiPermissionTipDialog : BaseDialog() {
    private var actionClick: (() -> Unit)? = null

    fun setOnActionClick(click: () -> Unit) {
        actionClick = click
    }

    fun dismissTip() {
        if (isAdded) dismissAllowingStateLoss()
    }

    override fun getLayoutId(): Int = R.layout.dialog_wifi_permission_tip

    override fun initViews() {}

    override fun bindViews(view: View) {
        view.findViewById<Button>(R.id.btnWifiPermissionGo).setOnClickListener { actionClick?.invoke() }
        view.findViewById<ImageView>(R.id.ivWifiPermissionClose).setOnClickListener { dismissTip() }
    }

    override fun initData() {}

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean = false
}
