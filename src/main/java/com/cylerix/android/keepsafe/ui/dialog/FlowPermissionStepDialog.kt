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
 * The two grants data-usage monitoring needs: usage access ("PERMISSION_STAS") and phone state
 * ("PERMISSION_PHONE_STATE"); each row is ticked when held, the tip tells how many are left.
 */
class FlowPermissionStepDialog : BaseDialog() {
    private var confirmClick: (() -> Unit)? = null
    private val granted = HashSet<String>()
    private var remaining = 2

    val isShowing: Boolean
        get() = dialog?.isShowing == true

    fun setOnConfirmListener(click: () -> Unit) {
        confirmClick = click
    }

    fun setPermissionGranted(permission: String) {
        granted.add(permission)
        post()
    }

    fun setPermissionDenied(permission: String) {
        granted.remove(permission)
        post()
    }

    /** [count] grants are still missing (called from a timer thread). */
    fun setRemainingCount(count: Int) {
        remaining = count
        post()
    }

    private fun post() {
        view?.post { refresh() }
    }

    private fun refresh() {
        val v = view ?: return
        v.findViewById<CheckBox>(R.id.cbFlowUsage).isChecked = "PERMISSION_STAS" in granted
        v.findViewById<CheckBox>(R.id.cbFlowPhoneState).isChecked = "PERMISSION_PHONE_STATE" in granted
        v.findViewById<TextView>(R.id.tvFlowStepTip).text = getString(R.string.flow_permission_steps_left, remaining)
    }

    override fun getLayoutId(): Int = R.layout.dialog_flow_permission_step

    override fun initViews() {}

    override fun bindViews(view: View) {
        view.findViewById<Button>(R.id.btnFlowStepGo).setOnClickListener { confirmClick?.invoke() }
        view.findViewById<ImageView>(R.id.ivFlowStepClose).setOnClickListener { if (isAdded) dismissAllowingStateLoss() }
    }

    override fun initData() {
        refresh()
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean = false
}
