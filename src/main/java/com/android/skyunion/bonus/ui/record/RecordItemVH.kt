/*
 * Binds one row of either history list, choosing how to fill it by the record's runtime type, so
 * one view holder serves both points and cash records. Points rows show a task label and a plus
 * amount. Cash rows show the points deducted, a dollar amount and a coloured status.
 */
package com.android.skyunion.bonus.ui.record

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.android.skyunion.bonus.R
import com.android.skyunion.bonus.core.InternalBonusCenter
import com.android.skyunion.bonus.data.db.CashHistoryRecord
import com.android.skyunion.bonus.data.db.PointHistoryRecord
import com.android.skyunion.bonus.util.BonusConstant

class RecordItemVH(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_bonus_record, parent, false)) {
    private val descView: TextView = itemView.findViewById(R.id.tvDesc)
    private val dateView: TextView = itemView.findViewById(R.id.tvDate)
    private val numView: TextView = itemView.findViewById(R.id.tvNum)
    private val statusView: TextView = itemView.findViewById(R.id.tvStatus)
    private val iconView: ImageView = itemView.findViewById(R.id.ivIcon)

    /**
     * A value of any other type, or null, leaves the row as it was.
     */
    fun bind(o: Any?) {
        if (o is PointHistoryRecord) {
            bindPoint(o)
        } else if (o is CashHistoryRecord) {
            bindCash(o)
        }
    }

    private fun bindPoint(record: PointHistoryRecord?) {
        iconView.setImageResource(R.mipmap.bonus_icon_coin)
        dateView.text = record?.date
        val type = record?.type ?: 0
        // The description is the second entry of the task list for the record's task type. A
        // missing list or entry gives empty text, and a null type counts as 0.
        val task = InternalBonusCenter.getTaskList(BonusConstant.getTaskType(type))?.getOrNull(1) ?: ""
        descView.text = task
        // A missing amount shows as +0.
        numView.text = "+${record?.amount ?: 0}"
    }

    fun bindCash(record: CashHistoryRecord?) {
        iconView.setImageResource(R.mipmap.bonus_icon_coin)
        dateView.text = record?.date
        // The deducted points, or 0 when absent, fill the placeholder of the exchange string.
        val desc: String = String.format(getRowString(R.string.MoneyList_PayPal_Text_Exchange), "${record?.deduct_point ?: 0}")
        descView.text = desc
        // The first $ is literal text, so an amount of 5 shows as $5.
        numView.text = "$${record?.amount ?: 0}"
        // Made visible first because holders are reused, and an earlier bind may have hidden this
        // view.
        statusView.visibility = View.VISIBLE
        // Other status values, including null, hide the status view.
        when(record?.status) {
                // 待审核
            0, 1, 4 -> {
                statusView.setTextColor(getRowColor(R.color.bonus_color_half_transparent_black))
                statusView.text = getRowString(R.string.MoneyList_Record_Ing)
            }
                // 审核失败
            2, 6 -> {
                statusView.setTextColor(getRowColor(R.color.bonus_color_red))
                statusView.text = getRowString(R.string.MoneyList_Record_Fail)
            }
                // 审核成功
            5 -> {
                statusView.setTextColor(getRowColor(R.color.bonus_color_blue))
                statusView.text = getRowString(R.string.MoneyList_Record_Success)
            }
            else -> statusView.visibility = View.GONE
        }
    }

    private fun getRowString(@StringRes res: Int): String {
        return statusView.context.resources.getString(res)
    }

    private fun getRowColor(@ColorRes res: Int): Int {
        return statusView.context.resources.getColor(res)
    }
}
