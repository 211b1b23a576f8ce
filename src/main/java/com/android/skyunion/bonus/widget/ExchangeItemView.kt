/*
 * One selectable list entry for an exchange option. setData fills the dollar amount and point cost
 * from an Exchange and keeps it for getData, and setSelectedBackground swaps the background
 * drawable. Both return the view, so calls can be chained.
 */
package com.android.skyunion.bonus.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.android.skyunion.bonus.R
import com.android.skyunion.bonus.data.Exchange

import kotlinx.android.synthetic.main.list_item_bonus_exchange.view.*

class ExchangeItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var exchange: Exchange? = null

    init {
        init()
    }

    fun init() {
        LayoutInflater.from(context).inflate(R.layout.list_item_bonus_exchange, this)
    }

    fun setData(exchange: Exchange?): ExchangeItemView {
        this.exchange = exchange
        // A null exchange is stored, but the texts from the previous data stay on screen.
        exchange?.apply {
            tvAmount?.text = "$" + amount
            // The point count is put into the localized MoneyList_PayPal_Text_Exchange format
            // string.
            tvPoint?.text = String.format(
                context.getString(R.string.MoneyList_PayPal_Text_Exchange),
                "$point"
            )
        }
        return this
    }

    fun getData(): Exchange? {
        return exchange
    }

    fun setSelectedBackground(selected: Boolean): ExchangeItemView {
        setBackgroundResource(
            if (selected) R.drawable.bonus_bg_exchange_selected else R.drawable.bonus_bg_exchange_not_selected
        )
        return this
    }

}
