/*
 * Builds a configurable two-button confirm dialog. Callers set texts, resource ids, callback data
 * and cancelability, then show it from an activity. Each title and button label prefers an
 * explicit string and falls back to a resource id that has a default. The message is the
 * exception: it stays unset when neither a string nor a resource is given. Clicks on cancel,
 * confirm and the outer layout go through one onClick. The buttons report to the callback with the
 * stored integer before dismissing, while the outer layout and the back key respect the cancelable
 * flag. The fields are read only in bindViews, so the setters must be called before the view is
 * created.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.android.skyunion.bonus.R
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.skyunion.android.base.utils.ObjectUtils
import kotlinx.android.synthetic.main.dialog_common.*

class CommonDialog : BaseDialog(), View.OnClickListener, LifecycleObserver {

    // Android resource ids are never 0, so 0 here means no message resource, and bindViews skips
    // setText for it.
    private var contentResId = 0
    // Null until setCallbackData runs, and passed unchanged to onCancel or onConfirm.
    private var callbackData: Int? = null
    private var callBack: OnBtnCallBack? = null
    private var title = ""
    private var titleResId = R.string.WiFiSafety_Tips
    private var content = ""
    private var cancelText = ""
    private var cancelResId = R.string.WiFiSafety_Cancel
    private var confirmText = ""
    private var confirmResId = R.string.WiFiSafety_Confirm
    private var cancelable = true

    // Consume the back key while the dialog is not cancelable
    override fun onKey(di: DialogInterface?, i: Int, event: KeyEvent?): Boolean {
        return !cancelable
    }

    override fun initViews() {

    }

    override fun getLayoutId(): Int {
        return com.cylerix.android.keepsafe.R.layout.dialog_common
    }

    // Each text checks the explicit string first. For example, setConfirmText("OK") overrides
    // confirmResId, while an empty confirmText shows the resource.
    override fun bindViews(view: View?) {
        if (!ObjectUtils.isEmpty(title)) {
            tv_title?.text = title
        } else {
            tv_title?.setText(titleResId)
        }

        if (!ObjectUtils.isEmpty(cancelText)) {
            btn_cancel?.text = cancelText
        } else {
            btn_cancel?.setText(cancelResId)
        }

        if (!ObjectUtils.isEmpty(confirmText)) {
            btn_confirm?.text = confirmText
        } else {
            btn_confirm?.setText(confirmResId)
        }

        if (!ObjectUtils.isEmpty(content)) {
            tv_content?.text = content
        } else {
            if (contentResId != 0) {
                tv_content?.setText(contentResId)
            }
        }
    }

    override fun initData() {
        btn_cancel?.setOnClickListener(this)
        btn_confirm?.setOnClickListener(this)
        rl_common_dialog?.setOnClickListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_cancel -> {
                callBack?.onCancel(callbackData)
                dismiss()
            }
            R.id.btn_confirm -> {
                callBack?.onConfirm(callbackData)
                dismiss()
            }
            com.cylerix.android.keepsafe.R.id.rl_common_dialog -> {
                // With cancelable set to false, a tap outside the card is ignored, which matches
                // the back key being consumed in onKey.
                if (cancelable) {
                    dismiss()
                }
            }
        }
    }


    fun setDialogCancelable(cancelable: Boolean) {
        this.cancelable = cancelable
    }

    fun setCallbackData(callbackData: Int) {
        this.callbackData = callbackData
    }

    fun setCancelText(cancel: String) {
        this.cancelText = cancel
    }

    fun setConfirmText(confirm: String) {
        this.confirmText = confirm
    }

    fun setConfirmResId(confirmResId: Int) {
        this.confirmResId = confirmResId
    }

    fun setContent(content: String) {
        this.content = content
    }

    fun setContentResId(contentResId: Int) {
        this.contentResId = contentResId
    }

    fun setCallBack(callBack: OnBtnCallBack?) {
        this.callBack = callBack
    }

    fun show(context: Context?) {
        // Picks a fragment manager from the given object: an activity uses its support fragment
        // manager. Null throws, and so does any other type, such as an application Context, with
        // its class name in the message.
        val content: Any? = context
        when (content) {
            is FragmentActivity -> {
                show(content.supportFragmentManager)
            }
            is Fragment -> {
                show(content.childFragmentManager)
            }
            null -> {
                throw Exception("content null error.")
            }
            else -> {
                throw Exception("content error. class:${content::class.java.name}")
            }
        }
    }

    fun bindLifecycle(context: Context) {
        // Registers this dialog as an observer only when the context owns a lifecycle; any other
        // context is ignored without error.
        if (context is LifecycleOwner) {
            context.lifecycle.addObserver(this)
        }
    }

    // Both methods receive callbackData, which is null if setCallbackData was never called.
    interface OnBtnCallBack {
        fun onCancel(data: Int?)
        fun onConfirm(data: Int?)
    }
}
