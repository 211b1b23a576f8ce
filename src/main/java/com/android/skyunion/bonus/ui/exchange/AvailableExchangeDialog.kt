/*
 * Lets the user pick one of up to six fixed exchange slots, shows the balance and PayPal email,
 * and hands the chosen exchange on to DoExchangeDialog. initView collects the six item views into
 * exchangeViews, initListener wires the buttons and registers two forever-observers on
 * BonusViewModel, and initData asks for the exchange list. Each new list goes through
 * exchangeListObserver into updateExchangeViews, which fills the slots and tries to keep the
 * previous choice. selectedView and selectedExchange hold the current choice and are changed only
 * by selectExchangeItem and updateExchangeViews; onDestroyView removes both observers.
 */
package com.android.skyunion.bonus.ui.exchange

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View

import androidx.lifecycle.Observer

import com.android.skyunion.bonus.R
import com.android.skyunion.bonus.base.BonusBaseDialog
import com.android.skyunion.bonus.core.InternalBonusCenter
import com.android.skyunion.bonus.data.BonusViewModel
import com.android.skyunion.bonus.data.Exchange
import com.android.skyunion.bonus.data.TasksData
import com.android.skyunion.bonus.ui.paypal.PaypalBindingDialog
import com.android.skyunion.bonus.util.BonusUtil
import com.android.skyunion.bonus.widget.ExchangeItemView

import kotlinx.android.synthetic.main.bonus_dialog_available_exchange.*

import kotlin.math.max

class AvailableExchangeDialog: BonusBaseDialog(), View.OnClickListener {

    /**
     * Last list accepted from the observer, kept so an identical list arriving again does not
     * redraw the slots.
     */
    private var exchanges: ArrayList<Exchange>? = null
    private var selectedExchange: Exchange? = null
    private var selectedView: ExchangeItemView? = null
    /**
     * The six slots in layout order; slot i shows list entry i.
     */
    private val exchangeViews = mutableListOf<ExchangeItemView>()


    override fun initView(view: View?) {
        InternalBonusCenter.eventReport(8)

        exchangeItemView1
            .setSelectedBackground(false).setOnClickListener(this)
        exchangeItemView2
            .setSelectedBackground(false).setOnClickListener(this)
        exchangeItemView3
            .setSelectedBackground(false).setOnClickListener(this)
        exchangeItemView4
            .setSelectedBackground(false).setOnClickListener(this)
        exchangeItemView5
            .setSelectedBackground(false).setOnClickListener(this)
        exchangeItemView6
            .setSelectedBackground(false).setOnClickListener(this)
        exchangeViews.add(exchangeItemView1)
        exchangeViews.add(exchangeItemView2)
        exchangeViews.add(exchangeItemView3)
        exchangeViews.add(exchangeItemView4)
        exchangeViews.add(exchangeItemView5)
        exchangeViews.add(exchangeItemView6)

        // Starts with every slot hidden, then the fallback at the end of updateExchangeViews
        // selects the first slot.
        updateExchangeViews(null)
    }

    override fun getLayoutId(): Int {
        return R.layout.bonus_dialog_available_exchange;
    }

    override fun initListener() {
        tvOk?.setOnClickListener {
            // With nothing selected, a tap only disables OK instead of opening the confirm dialog.
            if (selectedExchange == null) {
                tvOk?.isEnabled = false
            } else {
                // The event carries the amount prefixed with a dollar sign, so an amount of 5 is
                // reported as "$5".
                InternalBonusCenter.eventReport(9, "$${selectedExchange?.amount}")
                DoExchangeDialog()
                    .setExchange(selectedExchange)
                    .show(fragmentManager)
                // This dialog closes once the confirm dialog is shown, so the exchange continues
                // only there.
                dismiss()
            }
        }
        tvCancel?.setOnClickListener {
            dismiss()
        }
        tvRebind?.setOnClickListener {
            InternalBonusCenter.eventReport(10)
            // Without a fragment manager the binding dialog is not shown.
            fragmentManager?.let {
                PaypalBindingDialog(object : PaypalBindingDialog.CallBack{
                    override fun onEmailBound(account: String) {
                        tvEmail?.text = account
                    }
                }, "From_Exchange_Rebond")
                    .show(it, "PaypalBindingDialogInAvailableExchangeDialog")
            }
        }
        // observeForever keeps these observers registered regardless of lifecycle, so
        // onDestroyView has to remove both.
        BonusViewModel.fastExchangeDataList.observeForever(exchangeListObserver)
        BonusViewModel.tasksData.observeForever(tasksObserver)
    }

    override fun initData() {
        BonusViewModel.requestFastExchangeList()
    }


    private val exchangeListObserver: Observer<List<Exchange>> = Observer {
        BonusViewModel.tasksData.value?.user?.balance
        val exchanges = ArrayList<Exchange>()
        var exchangeSize = it?.size ?: 0
        if (exchangeSize > 0) {
            for (exchangeData in it!!) {
                exchangeData.point
                exchanges.add(exchangeData)
            }
        }

        // Only a list that BonusUtil reports as different redraws the slots, so a repeated
        // response keeps the current selection and highlight.
        if (!BonusUtil.isSameExchangeList(exchanges, this.exchanges)) {
            this.exchanges = exchanges
            updateExchangeViews(exchanges)
        }
    }

    private fun updateExchangeViews(exchanges: List<Exchange>?) {
        // Walks the larger of list size and slot count: with 3 exchanges all 6 slots are visited
        // and slots 4 to 6 are hidden; with 8 exchanges entries 7 and 8 have no slot and are
        // skipped.
        val max = max((exchanges?.size ?: 0), exchangeViews.size)
        // line2 is shown only with at least four exchanges; with three it is GONE.
        line2?.visibility =
            if ((exchanges?.size ?: 0) >= 4) View.VISIBLE else View.GONE

        // The old choice is set aside and cleared, so it survives only if an entry with the same
        // amount and point is still in the new list.
        var lastSelectedExchange = selectedExchange
        selectedExchange = null
        if (selectedView != null) {
            selectedView?.setSelectedBackground(false)
        }
        for (index in 0 until max) {
            val view = exchangeViews.getOrNull(index)
            val exchangeData: Exchange? = exchanges?.getOrNull(index)
            if (view != null) {
                val visible = if (exchangeData != null) {
                    if (lastSelectedExchange != null
                        && lastSelectedExchange.amount == exchangeData.amount
                        && lastSelectedExchange.point == exchangeData.point
                    ) {
                        selectedExchange = exchangeData
                        selectedView = view
                        view.setSelectedBackground(true)
                        // Clearing it stops a later entry with equal values from also taking the
                        // selection, so only the first match is highlighted.
                        lastSelectedExchange = null
                    }
                    view.setData(exchangeData)
                    View.VISIBLE
                } else {
                    View.GONE
                }
                view.visibility = visible
            }
        }
        // If no entry matched, the first slot is selected through onClick, which also recomputes
        // whether OK is enabled.
        if (selectedView == null || selectedExchange == null) {
            onClick(exchangeViews.getOrNull(0))
        }
    }


    private val tasksObserver: Observer<TasksData> = Observer {
        // Balance and email follow every tasksData update; a missing user sets both labels to null
        // text.
        tvBalance?.text = it?.user?.balance?.toString()
        tvEmail?.text = it?.user?.paypal_email
    }

    override fun onClick(v: View?) {
        if (v is ExchangeItemView) {
            selectExchangeItem(v)
        }
    }

    /**
     * Moves the highlight from the previous view to this one and takes the exchange from the
     * view's own data, so the selection matches what the slot displays.
     */
    fun selectExchangeItem(view: ExchangeItemView) {
        selectedView?.setSelectedBackground(false)
        view.setSelectedBackground(true)
        selectedView = view
        selectedExchange = view.getData()

        val cash = BonusViewModel.tasksData.value?.user?.balance ?: 0L
        // The exchange must cost no more than the balance. A balance of 500 with a cost of
        // 500 enables OK. Missing task data counts as a balance of 0.
        tvOk.isEnabled = (selectedExchange?.point ?: 0L) <= cash
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Returning false leaves every key to the default dialog handling.
        return false;
    }

    override fun onDestroyView() {
        // Removes the observers registered in initListener; without this the dialog would keep
        // receiving updates after its views are gone.
        BonusViewModel.fastExchangeDataList.removeObserver(exchangeListObserver)
        BonusViewModel.tasksData.removeObserver(tasksObserver)
        super.onDestroyView()
    }
}
