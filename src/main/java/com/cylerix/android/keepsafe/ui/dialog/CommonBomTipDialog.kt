/*
 * Presents a single-button tip whose message and button label the caller sets before showing it.
 * String resources fill in an empty title or label. bindViews copies the stored text onto the
 * views once, so the setters must run before the view is bound. initData sends clicks on the
 * submit button and the outer layout to onClick. Submit hands the stored integer to the callback
 * before dismissing, and the outer layout only dismisses.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View

import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.skyunion.android.base.utils.ObjectUtils
import kotlinx.android.synthetic.main.dialog_bom_tip_common.*

class CommonBomTipDialog : BaseDialog(), View.OnClickListener {
    // Optional: when it is null, submit only dismisses the dialog.
    private var callBack: OnBtnCallBack? = null
    // Stays null unless setCallbackData is called, and is passed unchanged to onSubmit.
    private var callbackData: Int? = null
    private var title = ""
    private var content = ""
    private var confirmText = ""

    override fun onKey(di: DialogInterface?, i: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun initViews() {

    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_bom_tip_common
    }

    override fun bindViews(view: View?) {
        // Writing the resource string back into the field means a later bind sees a non-empty
        // title and reuses it.
        if (ObjectUtils.isEmpty(title)) {
            title = getString(R.string.WhatsAppCleaning_Dialoge_Title)
        }
        if (ObjectUtils.isEmpty(confirmText)) {
            confirmText = getString(R.string.dialog_btn_confirm)
        }
        tv_title?.text = title
        tv_content?.text = content
        btn_submit?.text = confirmText
    }

    override fun initData() {
        btn_submit?.setOnClickListener(this)
        rl_common_dialog?.setOnClickListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_submit -> {
                callBack?.onSubmit(callbackData)
                dismiss()
            }
            R.id.rl_common_dialog -> {
                dismiss()
            }
        }
    }

    fun setConfirmText(submit: String) {
        this.confirmText = submit
    }

    fun setContent(content: String) {
        this.content = content
    }

    fun setCallbackData(callbackData: Int) {
        this.callbackData = callbackData
    }

    fun setCallBack(callBack: OnBtnCallBack?) {
        this.callBack = callBack
    }

    interface OnBtnCallBack {
        fun onSubmit(data: Int?)
    }
}
