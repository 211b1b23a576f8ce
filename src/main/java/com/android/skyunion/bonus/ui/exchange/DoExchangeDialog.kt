/*
 * Confirms one chosen exchange and submits it as a withdrawal. setExchange must be called before
 * the view is built, since initView reads exchange for the amount label. Pressing OK sends the
 * exchange's point cost through the bonus API on an IO thread and handles the reply on the main
 * thread: success stores the returned user into the shared tasks data and closes the dialog, while
 * failure shows a message chosen by the error code.
 */
package com.android.skyunion.bonus.ui.exchange

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View

import com.android.skyunion.bonus.R
import com.android.skyunion.bonus.base.BonusBaseDialog
import com.android.skyunion.bonus.core.InternalBonusCenter
import com.android.skyunion.bonus.data.BonusSp
import com.android.skyunion.bonus.data.BonusViewModel
import com.android.skyunion.bonus.data.Exchange
import com.android.skyunion.bonus.data.WithdrawalBody
import com.android.skyunion.bonus.ui.paypal.PaypalBindingDialog
import com.blankj.utilcode.util.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.bonus_dialog_do_exchange.*

class DoExchangeDialog: BonusBaseDialog() {
    private var exchange: Exchange? = null

    // Returns this so the call can be chained straight into show().
    fun setExchange(exchange: Exchange?): DoExchangeDialog {
        this.exchange = exchange
        return this
    }

    override fun initView(view: View?) {
        // A missing exchange shows "$0".
        tvCash?.text = "$${exchange?.amount ?: 0}"
        tvEmail?.text = BonusViewModel.tasksData.value?.user?.paypal_email
    }

    override fun getLayoutId(): Int {
        return R.layout.bonus_dialog_do_exchange;
    }

    override fun initListener() {
        tvOk?.setOnClickListener {
            // OK stays disabled while a request is pending so repeated taps send one withdrawal;
            // both result branches enable it again.
            tvOk.isEnabled = false
            InternalBonusCenter.eventReport(12)
            InternalBonusCenter.getBonusApi()
                ?.withdrawal(WithdrawalBody(exchange?.point?.toInt() ?: 0))
                ?.compose(bindToLifecycle())
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    if (it.success) {
                        ToastUtils.showShort(R.string.Sidebar_Feedback_SubmitSuccess)
                        var user = it.data?.user
                        if (user != null) {
                            // The returned user replaces the one inside the current tasksData
                            // value, and that value is then saved through BonusSp.
                            BonusViewModel.tasksData.value?.user = user
                            BonusSp.putTasksData(BonusViewModel.tasksData.value)
                        }
                        dismiss()
                    } else {
                        // Codes 11006, 11007 and 11008 each have their own message; any other code
                        // falls back to the generic failure text.
                        val title = when (it.code) {
                            11006 -> R.string.MoneyList_exchange_fail_1
                            11007 -> R.string.MoneyList_exchange_fail_2
                            11008 -> R.string.MoneyList_exchange_fail_3
                            else -> R.string.MoneyList_Record_Fail
                        }
                        ToastUtils.showShort(title)
                    }
                    tvOk?.isEnabled = true
                }, {
                    // Any error from the request re-enables OK and shows the network error
                    // message.
                    tvOk?.isEnabled = true
                    ToastUtils.showShort(R.string.network_error)
                })
        }
        tvCancel?.setOnClickListener {
            dismiss()
        }
        tvRebind?.setOnClickListener {
            fragmentManager?.let {
                PaypalBindingDialog(object : PaypalBindingDialog.CallBack {
                    override fun onEmailBound(account: String) {
                        tvEmail?.text = account
                    }
                }).show(it, "PaypalBindingDialogInDoExchangeDialog")
            }
        }
    }

    override fun initData() {
        BonusViewModel.requestFastExchangeList()
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false;
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
