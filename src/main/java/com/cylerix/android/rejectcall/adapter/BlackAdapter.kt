/*
 * Binds each blacklist record to the single item_black row layout, labelling it with the name and
 * phone, or with the phone alone when no name is set.
 */
package com.cylerix.android.rejectcall.adapter

import android.content.Context
import com.cylerix.android.rejectcall.R
import com.cylerix.android.rejectcall.data.local.BlackRecord

class BlackAdapter(context: Context, list: List<BlackRecord>) :
    BaseAdapter<BlackRecord>(context, list) {
    override fun getItemViewType(itemPosition: Int): Int {
        return R.layout.item_black
    }

    override fun bindItem(
        holder: BaseViewHolder?, record: BlackRecord?, displayedPosition: Int, isMultiItem: Boolean
    ) {
        // Example: name "Ann" and phone "123" give "Ann(123)", while an empty or null name gives
        // "123".
        var name: String? =  if (record?.name.isNullOrEmpty()) record?.phone else "${record?.name}(${record?.phone})"
        holder?.setText(R.id.txv_name,name)
    }
}
