/*
 * Shows a one-button tip with a message from the caller and a title that falls back to a resource
 * string. bindViews fills the texts once, so setContent must be called before the view is built.
 * initData sends submit-button and outer-layout clicks to onClick, where both dismiss the dialog
 * and submit first calls the optional callback.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View

import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.skyunion.android.base.utils.ObjectUtils
import kotlinx.android.synthetic.main.dialog_common_tip.*

class CommonTipDialog : BaseDialog(), View.OnClickListener {
    private var callBack: OnBtnCallBack? = null
    private var title = ""
    private var content = ""

    override fun onKey(di: DialogInterface?, i: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun initViews() {

    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_common_tip
    }

    override fun bindViews(view: View?) {
        // The title has no setter, so it is always empty here and the resource string is always
        // shown.
        if (ObjectUtils.isEmpty(title)) {
            title = getString(R.string.WhatsAppCleaning_Dialoge_Title)
        }
        tv_title?.text = title
        tv_content?.text = content
    }

    override fun initData() {
        btn_submit?.setOnClickListener(this)
        rl_common_tip_dialog?.setOnClickListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_submit -> {
                // Unlike the other tip dialogs, this callback receives no data, and it is skipped
                // when none was set.
                callBack?.onSubmit()
                dismiss()
            }
            R.id.rl_common_tip_dialog -> {
                dismiss()
            }
        }
    }

    fun setContent(content: String) {
        this.content = content
    }

    fun setCallBack(callBack: OnBtnCallBack?) {
        this.callBack = callBack
    }

    interface OnBtnCallBack {
        fun onSubmit()
    }
}
