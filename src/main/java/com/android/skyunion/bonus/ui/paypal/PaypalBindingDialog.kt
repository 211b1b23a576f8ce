/*
 * Collects a PayPal email typed twice and sends it to the bonus API. The submit handler trims both
 * entries and rejects a mismatch, then an empty value, each with a toast. It then calls submit,
 * which puts the button into its loading state before the request. On a successful response the
 * caller's callback gets the email, the shared tasks data is updated and saved through BonusSp,
 * and the dialog closes. Every response or error re-enables the button. Focus on either input
 * resets both containers to gray and turns the focused one blue.
 */
package com.android.skyunion.bonus.ui.paypal

import android.content.DialogInterface
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import com.android.skyunion.bonus.R
import com.android.skyunion.bonus.base.BonusBaseDialog
import com.android.skyunion.bonus.core.InternalBonusCenter
import com.android.skyunion.bonus.data.BonusSp
import com.android.skyunion.bonus.data.BonusViewModel
import com.android.skyunion.bonus.data.EmailBody
import com.blankj.utilcode.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PaypalBindingDialog(
    private var callback: CallBack? = null,
    private var email: String? = null
) : BonusBaseDialog() {
    interface CallBack {
        fun onEmailBound(email: String)
    }

    override fun getLayoutId(): Int {
        return R.layout.bonus_dialog_paypal_binding
    }

    /**
     * Once the callback is cleared, a later successful response skips onEmailBound.
     */
    override fun onDestroyView() {
        callback = null
        super.onDestroyView()
        viewCache?.clear()
    }

    fun getCallback(): CallBack? {
        return callback
    }

    /**
     * Returns the dialog for chaining; the email set here is what onStart reports with event 11.
     */
    fun withEmail(email: String?): PaypalBindingDialog {
        this.email = email
        return this
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the dialog becomes visible, so event 11 can be reported more than
        // once per dialog.
        InternalBonusCenter.eventReport(11, email)
    }

    override fun initView(view: View) {
        resetSubmitButton()
        val enterPayPal = StringBuilder()
        enterPayPal.append(getString(R.string.MoneyList_PayPal_Text_Description))
        enterPayPal.append("\n")
        enterPayPal.append(
            getString(
                R.string.MoneyList_PayPal_Text_Description_a,
                InternalBonusCenter.getWithdrawalConfig()?.getMinPoints() ?: ""
            )
        )
        enterPayPal.append("\n")
        enterPayPal.append(
            getString(
                R.string.MoneyList_PayPal_Text_Description_b,
                InternalBonusCenter.getWithdrawalConfig()?.getMaxPoints() ?: "",
                InternalBonusCenter.getWithdrawalConfig()?.getPointsPerCash() ?: "",
                InternalBonusCenter.getWithdrawalConfig()?.getCashLimit() ?: ""
            )
        )
        (getCachedView(R.id.txv_desc) as TextView).text = enterPayPal.toString()

        (getCachedView(R.id.et_account1) as EditText)
            .onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            resetInputBackgrounds()
            // Both containers go gray first, so at most one is blue, and losing focus leaves both
            // gray.
            if (hasFocus) {
                (getCachedView(R.id.vg_account1) as LinearLayout).setBackgroundResource(R.drawable.bonus_bg_edt_blue)
            }
        }

        (getCachedView(R.id.et_account2) as EditText)
            .onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            resetInputBackgrounds()
            if (hasFocus) {
                (getCachedView(R.id.vg_account2) as LinearLayout).setBackgroundResource(R.drawable.bonus_bg_edt_blue)
            }
        }

        (getCachedView(R.id.txv_submit) as Button).setOnClickListener {
            val account1 = (getCachedView(R.id.et_account1) as EditText)
                .text.toString().trim()
            val account2 = (getCachedView(R.id.et_account2) as EditText)
                .text.toString().trim()
            // Matching is checked before emptiness. Two blank fields match and then hit the
            // empty-value toast, while " x" and "x" trim to equal and are submitted.
            if (!TextUtils.equals(account1, account2)) {
                ToastUtils.showShort(getString(R.string.MoneyList_PayPal_Text_Binding3))
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(account1)) {
                ToastUtils.showShort(getString(R.string.MoneyList_PayPal_Text_Enter))
                return@setOnClickListener
            }
            submit(account1)
        }
        (getCachedView(R.id.txv_cancel) as Button).setOnClickListener {
            dismiss()
        }
        resetInputBackgrounds()
    }

    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    override fun initData() {
    }

    override fun initListener() {
    }

    private fun submit(email: String) {
        // Disabling the button before the request stops further taps from starting a second
        // request while it runs.
        notifyDismissListener()
        // The request runs on the io scheduler and results arrive on the main thread, where views
        // and toasts are touched.
        InternalBonusCenter.getBonusApi()?.setPaypalEmail(EmailBody(email))
            ?.compose(bindToLifecycle())
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                // A response with success false shows no toast and leaves the dialog open; only
                // the button is reset.
                if (it.success) {
                    callback?.onEmailBound(email)
                    // The in-memory user is changed first, then the whole tasks data is persisted,
                    // so both hold the new email.
                    BonusViewModel.tasksData.value?.user?.paypal_email = email
                    BonusSp.putTasksData(BonusViewModel.tasksData.value)
                    ToastUtils.showShort(R.string.Sidebar_Feedback_SubmitSuccess)
                    dismiss()
                }
                // This also runs after dismiss on success.
                resetSubmitButton()
            }, {
                it.printStackTrace()
                resetSubmitButton()
                ToastUtils.showShort(R.string.Sidebar_Feedback_SubmitFailure)
            })
    }

    /**
     * Switches the submit button to loading text and disables it; resetSubmitButton undoes this.
     */
    fun notifyDismissListener() {
        (getCachedView(R.id.txv_submit) as Button).text = getString(R.string.commit_loading)
        (getCachedView(R.id.txv_submit) as Button).isEnabled = false
    }

    fun resetSubmitButton() {
        (getCachedView(R.id.txv_submit) as Button).text = getString(R.string.WiFiSafety_Confirm)
        (getCachedView(R.id.txv_submit) as Button).isEnabled = true
    }

    fun resetInputBackgrounds() {
        (getCachedView(R.id.vg_account1) as LinearLayout).setBackgroundResource(R.drawable.bonus_bg_edt_gray)
        (getCachedView(R.id.vg_account2) as LinearLayout).setBackgroundResource(R.drawable.bonus_bg_edt_gray)
    }

    private var viewCache: HashMap<Int,View?>? = null
    /**
     * An id that is not found, or a call made with no view, returns null and caches nothing;
     * onDestroyView clears the map.
     */
    fun getCachedView(@IdRes viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var contentView = viewCache!![viewId]
        if (contentView == null) {
            val view = view ?: return null
            contentView = view.findViewById(viewId) ?: return null
            viewCache!![viewId] = contentView
        }
        return contentView
    }
}
