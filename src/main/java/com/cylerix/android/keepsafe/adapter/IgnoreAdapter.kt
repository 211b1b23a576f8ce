/*
 * Binds ignored Security items to rows that share one layout. Each item's numeric type picks a
 * title string, a subtitle string and an icon. The row's delete button forwards the item to an
 * optional OnTwoClickListener, which decides what removal means.
 */
package com.cylerix.android.keepsafe.adapter

import android.content.Context
import android.view.View

import com.android.skyunion.bonus.R
import com.cylerix.android.keepsafe.data.Security
import com.cylerix.android.keepsafe.util.BaseAdapter
import com.cylerix.android.keepsafe.util.BaseViewHolder

class IgnoreAdapter(context: Context, list: List<Security>) :
    BaseAdapter<Security>(context, list) {
    /**
     * This stays null until a caller sets it; delete taps are silently dropped while it is null.
     */
    var clickListener: OnTwoClickListener? = null

    interface OnTwoClickListener {
        fun onDeleteClick(security: Security?)
    }

    override fun getItemViewType(position: Int): Int {
        // Every row returns the same layout id, so all items share one view type whatever their
        // Security.type.
        return com.ikeepapps.android.novasecurity.R.layout.item_ingroe
    }

    public override fun bindView(
        holder: BaseViewHolder,
        item: Security,
        position: Int,
        selected: Boolean
    ) {
        // These defaults equal the type 1 case, so a type matched by no branch below shows the USB
        // strings and icon_ignore_list_1. For example, a type of 5 falls through here unchanged.
        var firstRes = R.string.Safety_USBstarted
        var secondRes = R.string.Safety_USBOpened
        var imgRes = com.ikeepapps.android.novasecurity.R.drawable.icon_ignore_list_1
        // Only the listed type codes change the defaults; there is no else branch.
        when (item.type) {
            10001 -> {
                firstRes = R.string.safety_txt_Authorityrisk3
                secondRes = R.string.safety_txt_Threatsfiles
                imgRes = com.ikeepapps.android.novasecurity.R.drawable.icon_ignore_list_11
            }
            9 -> {
                firstRes = R.string.safety_txt_Authorityrisk1
                secondRes = R.string.safety_txt_Authorityrisk2
                imgRes = com.ikeepapps.android.novasecurity.R.drawable.icon_ignore_list_8
            }
            10 -> {
                firstRes = R.string.safety_txt_gpinstall
                secondRes = R.string.safety_txt_Authorityrisk4
                imgRes = com.ikeepapps.android.novasecurity.R.drawable.icon_ignore_list_9
            }
            1 -> {
                firstRes = R.string.Safety_USBstarted
                secondRes = R.string.Safety_USBOpened
                imgRes = com.ikeepapps.android.novasecurity.R.drawable.icon_ignore_list_1
            }
            0 -> {
                firstRes = R.string.Safety_Content1
                secondRes = R.string.Safety_Rooted
                imgRes = com.ikeepapps.android.novasecurity.R.drawable.icon_ignore_list_6
            }
            -1 -> {
                firstRes = R.string.safety_txt_protection_none
                secondRes = R.string.safety_txt_protection_none2
                imgRes = com.ikeepapps.android.novasecurity.R.drawable.icon_ignore_list_7
            }
        }
        // The ids are string resources, so they are resolved here through the adapter's context
        // before being set as text.
        holder.setText(com.skyunion.android.base.R.id.tv_title, context.getString(firstRes))
        holder.setText(com.ikeepapps.android.novasecurity.R.id.tv_bom, context.getString(secondRes))
        holder.setImageResource(com.ikeepapps.android.novasecurity.R.id.iv_pic, imgRes)
        // The lambda reads clickListener when the tap happens, not at bind time, so a listener set
        // after binding still receives the item captured for this row.
        holder.setOnClickListener(
            com.cylerix.android.keepsafe.R.id.tv_delete,
            View.OnClickListener {
                if (clickListener != null) {
                    clickListener?.onDeleteClick(item)
                }
            }
        )
    }

}
