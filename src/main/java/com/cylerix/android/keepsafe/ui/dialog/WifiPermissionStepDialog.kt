package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.ikeepapps.android.novasecurity.R

/**
 * The two steps the Wi-Fi features need: turn on the location service ("PERMISSION_SERVICE") and
 * grant the location permission ("PERMISSION_LOCATION"); each row is ticked when met.
 */
class WifiPermissionStepDialog : BaseDialog() {
    private var actionClick: (() -> Unit)? = null
    private val granted = HashSet<String>()

    val isShowing: Boolean
        get() = dialog?.isShowing == true

    fun setOnActionClick(click: () -> Unit) {
        actionClick = click
    }

    fun dismissStep() {
        if (isAdded) dismissAllowingStateLoss()
    }

    fun markGranted(permission: String) {
        granted.add(permission)
        refresh()
    }

    fun markDenied(permission: String) {
        granted.remove(permission)
        refresh()
    }

    /** [needCount] steps are still missing (1 or 2). */
    fun updateStatus(needCount: Int) {
        val v = view ?: return
        v.findViewById<TextView>(R.id.tvWifiStepTip).text = getString(R.string.wifi_permission_steps_left, needCount)
    }

    private fun refresh() {
        val v = view ?: return
        v.findViewById<CheckBox>(R.id.cbWifiService).isChecked = "PERMISSION_SERVICE" in granted
        v.findViewById<CheckBox>(R.id.cbWifiLocation).isChecked = "PERMISSION_LOCATION" in granted
    }

    override fun getLayoutId(): Int = R.layout.dialog_wifi_permission_step

    override fun initViews() {}

    override fun bindViews(view: View) {
        view.findViewById<Button>(R.id.btnWifiStepGo).setOnClickListener { actionClick?.invoke() }
        view.findViewById<ImageView>(R.id.ivWifiStepClose).setOnClickListener { dismissStep() }
    }

    override fun initData() {
        refresh()
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean = false
}
