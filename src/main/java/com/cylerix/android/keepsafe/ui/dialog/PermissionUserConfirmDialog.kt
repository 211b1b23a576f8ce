/*
 * Shows a dialog asking the user to confirm a background permission. The caller supplies three
 * click callbacks through the setters before the dialog is shown. bindViews builds the description
 * from a string template by putting the permission name in place of %s and colouring it.
 * highlightContent3Desc does the same with a second template and can be called later to replace
 * the text in tvConfirmDesc. Only the close icon dismisses the dialog itself; the other two
 * buttons leave that to their callbacks.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import com.android.skyunion.bonus.R
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import kotlinx.android.synthetic.main.dialog_permission_confirm.*

class PermissionUserConfirmDialog : BaseDialog() {
    // Each callback defaults to a no-op, so a click before its setter is called does nothing.
    private var notSureClick : () -> Unit = {}
    private var confirmClick : () -> Unit = {}
    private var closeClick : () -> Unit = {}
    fun setNotSureClick(click: () -> Unit) { notSureClick = click }
    fun setConfirmClick(click: () -> Unit) { confirmClick = click }
    fun setCloseClick(click: () -> Unit) { closeClick = click }



    override fun getLayoutId(): Int {
        return com.ikeepapps.android.novasecurity.R.layout.dialog_permission_confirm
    }

    override fun initViews() {}

    override fun initData() {
        btnNotSure.setOnClickListener({
            notSureClick.invoke()
        })
        btnConfirm.setOnClickListener({
            confirmClick.invoke()
        })
        ivClose.setOnClickListener({
            // Close logs an event and dismisses before running closeClick, so the callback runs
            // while the dialog is already closing.
            recordUpEvent("PhoneBoost_PermissionApplication4_CheckDialog_Close_Click")
            dismiss()
            closeClick.invoke()
        })
    }

    // Returning false consumes no key, so back and other keys get the dialog's default handling.
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun bindViews(view: View) {
        val contentStr1 = context?.getString(R.string.Houtai_PermissionCheckDialoge_Content1)
        val permissionName =  context?.getString(R.string.PhoneBoost_HouTaiPermission)
        // The index is taken from the template before replacement, so it is where the name starts
        // in s. For example, "Allow %s now" gives 6, and the name "Run" (length 3) makes the span
        // 5 to 10. The template must contain %s with at least one character on each side for the
        // span to fit.
        val startIndex1 = contentStr1?.indexOf("%s")
        val s = contentStr1!!.replace("%s",permissionName!!)
        val styleStr = SpannableString(s)
        val length = permissionName.length
        val styleColor = context!!.resources.getColor(com.ikeepapps.android.novasecurity.R.color.bg_deep_permission_user_confirm)
        val colorSpan = ForegroundColorSpan(styleColor)
        // highlight the inserted text plus one character on each side
        styleStr.setSpan(colorSpan, startIndex1!! - 1, startIndex1 + length + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val tvTip = tvConfirmDesc
        tvTip.text = styleStr
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // This returns early when the dialog has no context. It writes to tvConfirmDesc, so it must be
    // called after the views exist, and it then replaces the text that bindViews set.
    fun highlightContent3Desc(){
        if(context == null) return
        val contentStr1 = context?.getString(R.string.Houtai_PermissionCheckDialoge_Content3)
        val permissionName =  context?.getString(R.string.PhoneBoost_HouTaiPermission)
        val startIndex1 = contentStr1?.indexOf("%s")
        val s = contentStr1!!.replace("%s",permissionName!!)
        val styleStr = SpannableString(s)
        val length = permissionName.length
        val styleColor = context!!.resources.getColor(com.ikeepapps.android.novasecurity.R.color.bg_deep_permission_user_confirm)
        val colorSpan = ForegroundColorSpan(styleColor)
        // highlight the inserted text plus one character on each side
        styleStr.setSpan(colorSpan, startIndex1!! - 1, startIndex1 + length + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val tvTip = tvConfirmDesc
        tvTip.text = styleStr
    }
}
