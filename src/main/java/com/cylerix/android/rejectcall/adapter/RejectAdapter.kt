/*
 * Binds reject records to item_reject rows as a list grouped by day. A date header shows only on
 * the first row of each day, and every row shows the caller and the time of day.
 */
package com.cylerix.android.rejectcall.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.cylerix.android.rejectcall.R
import com.cylerix.android.rejectcall.data.local.RejectRecord
import com.cylerix.android.rejectcall.utils.formatDate
import com.cylerix.android.rejectcall.utils.formatTime
import com.cylerix.android.rejectcall.utils.toDate

class RejectAdapter(context: Context, list: List<RejectRecord>) :
    BaseAdapter<RejectRecord>(context, list) {
    override fun getItemViewType(itemPosition: Int): Int {
        return R.layout.item_reject
    }

    override fun bindItem(
        holder: BaseViewHolder?, record: RejectRecord?, displayedPosition: Int,
        isMultiItem: Boolean
    ) {
        // true when this record falls on the same day as the previous one
        var isShow = if (displayedPosition == 0) {
            false
        } else {
            // Formatted dates are compared, not raw times, so rejects at 09:00 and 18:00 on one
            // day share one header. Headers group correctly only when same-day records sit next to
            // each other in the list.
            val lasDate = list[displayedPosition - 1].time.toDate()
            val currentDate = record?.time!!.toDate()
            TextUtils.equals(lasDate.formatDate(), currentDate.formatDate())
        }

        if (!isShow) {
            holder?.setText(R.id.txv_time, record?.time!!.toDate().formatDate())
            holder?.setVisibility(R.id.txv_time, View.VISIBLE)
        } else {
            holder?.setVisibility(R.id.txv_time, View.GONE)
        }

        // Uses the same name(phone) label as the blacklist rows, with the phone alone when the
        // name is empty.
        var name : String? =  if (record?.name.isNullOrEmpty()) record?.phone else "${record?.name}(${record?.phone})"
        holder?.setText(R.id.txv_name, name)
        holder?.setText(R.id.txv_hour, record?.time!!.toDate().formatTime())
    }
}
