package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.ikeepapps.android.novasecurity.R

/** Tells that data-usage monitoring needs usage access and the phone-state permission; the button goes on. */
class FlowPermissionTipDialog : BaseDialog() {
    private var confirmClick: (() -> Unit)? = null

    fun setOnConfirmListener(click: () -> Unit) {
        confirmClick = click
    }

    override fun getLayoutId(): Int = R.layout.dialog_flow_permission_tip

    override fun initViews() {}

    override fun bindViews(view: View) {
        view.findViewById<Button>(R.id.btnFlowPermissionGo).setOnClickListener { confirmClick?.invoke() }
        view.findViewById<ImageView>(R.id.ivFlowPermissionClose).setOnClickListener { if (isAdded) dismissAllowingStateLoss() }
    }

    override fun initData() {}

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean = false
}
