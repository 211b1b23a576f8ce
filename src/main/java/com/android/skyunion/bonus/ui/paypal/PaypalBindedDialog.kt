/*
 * Presents the PayPal email stored in the shared tasks data, with three actions. Opening the view
 * reports event 13. Rebind reports event 14, dismisses, then passes control to the caller's
 * onRebind, while cancel and submit only dismiss. View lookups go through a cache that
 * onDestroyView clears, so a recreated view is searched afresh.
 */
package com.android.skyunion.bonus.ui.paypal

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.IdRes
import com.android.skyunion.bonus.R
import com.android.skyunion.bonus.base.BonusBaseDialog
import com.android.skyunion.bonus.core.InternalBonusCenter
import com.android.skyunion.bonus.data.BonusViewModel

/**
 * Shows the PayPal email already bound and lets the user ask to rebind. The caller's callback is
 * fixed at construction; a dialog restored after the activity is recreated has none.
 */
class PaypalBindedDialog(private val callbacks: CallBack? = null) : BonusBaseDialog() {
    interface CallBack {
        fun onRebind()
    }

    override fun getLayoutId(): Int {
        return R.layout.bonus_dialog_paypal_binded
    }

    override fun initView(view: View) {
        InternalBonusCenter.eventReport(13)
        // A null tasks data, user or email leaves the field empty, since a null text shows as
        // empty.
        val email = BonusViewModel.tasksData.value?.user?.paypal_email
        (getCachedView(R.id.et_account1) as TextView).text = email
    }

    override fun initData() {
    }

    /**
     * The casts throw if a view is missing, so this needs the inflated layout that contains all
     * three buttons.
     */
    override fun initListener() {
        (getCachedView(R.id.tvRebind) as TextView).setOnClickListener {
            InternalBonusCenter.eventReport(14)
            dismiss()
            // onRebind runs after dismiss has been requested; with no callback nothing further
            // happens.
            notifyDismissListener()?.onRebind()
        }

        (getCachedView(R.id.txv_cancel) as Button).setOnClickListener {
            dismiss()
        }

        (getCachedView(R.id.txv_submit) as Button).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Returns the constructor callback, which is null in a dialog the framework restored.
     */
    fun notifyDismissListener(): CallBack? {
        return callbacks
    }

    private var viewCache: HashMap<Int,View?>? = null
    fun getCachedView(@IdRes viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var contentView = viewCache!![viewId]
        if (contentView == null) {
            // Without a view, null is returned and nothing is cached.
            val view = view ?: return null
            contentView = view.findViewById(viewId) ?: return null
            viewCache!![viewId] = contentView
        }
        return contentView
    }

    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
    }
}
