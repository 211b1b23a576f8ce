/*
 * Shows a points balance and its dollar value, filled either by setPoint or, while attached and
 * useObserver is true, by an observer on BonusViewModel.tasksData. The observer is registered in
 * onAttachedToWindow and removed in onDetachedFromWindow, so updates arrive only while the view is
 * in a window. animateBalance records when its animation ends, and the balance click handler opens
 * ViewRecordActivity only after that time.
 */
package com.android.skyunion.bonus.widget

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.lifecycle.Observer

import com.android.skyunion.bonus.R
import com.android.skyunion.bonus.data.BonusViewModel
import com.android.skyunion.bonus.data.TasksData
import com.android.skyunion.bonus.ui.record.ViewRecordActivity
import com.android.skyunion.bonus.util.BonusUtil

import kotlinx.android.synthetic.main.bonus_dash_view.view.*

class BonusDashView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    // When false, the observer ignores updates and onAttachedToWindow shows the raw balance, so
    // the numbers are left to setPoint.
    var useObserver = true
    // Wall-clock time at which the last balance animation ends; taps on the balance are ignored
    // until then, and the initial 0 lets them through.
    private var animationEndTime = 0L

    init {
        init()
    }

    fun init() {
        LayoutInflater.from(context).inflate(R.layout.bonus_dash_view, this)
        tvBalance?.apply {
            setOnClickListener {
                if (System.currentTimeMillis() > animationEndTime) {
                    this@BonusDashView.context.startActivity(
                        Intent(this@BonusDashView.context, ViewRecordActivity::class.java)
                    )
                }
            }
        }
    }

    fun setOnDollarClickListener(listener: OnClickListener?) {
        tvBalance2Dollar?.apply {
            setOnClickListener {
                listener?.onClick(tvBalance2Dollar)
            }
        }
    }

    // Shows point as plain digits, unlike the observer, which formats the balance; the dollar text
    // still comes from the cached tasksData.
    fun setPoint(point: Long) {
        tvBalance?.setText("$point")

        val tasksData = BonusViewModel.tasksData.value
        var exchangeAmount = tasksData?.user?.exchange_amount ?: "0"
        var dollar = 0F
        // An exchange_amount that does not parse is printed and leaves dollar at 0, which shows as
        // "$0.00".
        try {
            dollar = exchangeAmount.toFloat()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Amounts above 1000 are cut to whole units and passed to BonusUtil.formatCount; smaller
        // ones keep two decimals, so "12.5" becomes "$12.50", using the default locale's decimal
        // separator.
        tvBalance2Dollar?.text =
            "$" + if (dollar > 1000) BonusUtil.formatCount(dollar.toLong()) else String.format(
                "%.2f",
                dollar
            )
    }

    // Held in a field so that removeObserver gets the same instance that observeForever
    // registered.
    private val tasksObserver = object : Observer<TasksData> {
        override fun onChanged(tasksData: TasksData?) {
            if (!useObserver) return

            tvBalance?.apply {
                text = "${BonusUtil.formatCount(tasksData?.user?.balance ?: 0L)}"
            }
            var exchangeAmount = tasksData?.user?.exchange_amount ?: "0"
            var dollar = 0F
            try {
                dollar = exchangeAmount.toFloat()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            tvBalance2Dollar?.text =
                "$" + if (dollar > 1000) BonusUtil.formatCount(dollar.toLong()) else String.format(
                    "%.2f",
                    dollar
                )
        }
    }

    //动画时长
    fun animateBalance(from: String, to: String, duration: Long) {
        BonusUtil.createPulseAnimator(this, duration)?.start()
        tvBalance?.setDuration(duration)
        tvBalance?.setNumberString(from, to)
        // Read by the balance click listener, so the record screen cannot open before the count-up
        // finishes.
        animationEndTime = System.currentTimeMillis() + duration
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        BonusViewModel.tasksData.observeForever(tasksObserver)

        // Shows the cached balance at once, or 0 when nothing is loaded yet.
        val balance = BonusViewModel.tasksData.value?.user?.balance ?: 0L
        tvBalance?.text = "${if (useObserver) BonusUtil.formatCount(balance) else "$balance"}"
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        BonusViewModel.tasksData.removeObserver(tasksObserver)
    }

}
