/*
 * Shows a one-button dialog whose message names a permission. The caller sets the message resource
 * with setOriginId and the name with setPermissionName before the views are bound. bindViews puts
 * the name in place of %s and colours exactly those characters. The Go button only runs
 * confirmClick, while a tap on vgWhole dismisses the dialog.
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
import kotlinx.android.synthetic.main.dialog_accelerate_single.*

class PermissonSingleDialog :BaseDialog(){
    private var permission  = ""
    // This is the default message template; setOriginId replaces it, but only a call made before
    // bindViews changes the text shown.
    private var messageResId =  R.string.PhoneBoost_AccessibilityPermission_Dialoge1


    var confirmClick : () -> Unit = {}

    override fun getLayoutId(): Int {
        return com.ikeepapps.android.novasecurity.R.layout.dialog_accelerate_single
    }

    override fun initViews() {

    }

    override fun initData() {
        btnGo.setOnClickListener({
            confirmClick.invoke()
        })
        vgWhole.setOnClickListener({
            // This dismisses with state loss allowed, so a tap after the host has saved its state
            // still closes the dialog.
            dismissAllowingStateLoss()
        })
    }

    override fun bindViews(view: View?) {
        val content = getString(messageResId)
        // For example, "Enable %s" with "Float" gives index 7 and a span of 7 to 12, which covers
        // just the name. An empty name gives a zero-length span.
        val indexOf = content.indexOf("%s")
        val s = content.replace("%s", permission)
        val styleSpan = SpannableString(s)
        val length = permission.length
        val styleColor = context!!.resources.getColor(com.skyunion.android.base.R.color.t3);
        val colorSpan = ForegroundColorSpan(styleColor) //指定部分文字颜色
        styleSpan.setSpan(colorSpan, indexOf,length + indexOf, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val tvPrompt = tvDesc
        tvPrompt.text = styleSpan
    }

    fun setOriginId(originId: Int) {
        messageResId = originId
    }

    fun setPermissionName(permission: String) {
        this.permission = permission
    }


    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }
}
