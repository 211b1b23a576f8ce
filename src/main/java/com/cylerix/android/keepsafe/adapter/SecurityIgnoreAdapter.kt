/*
 * Binds each Security scan result to one row of the item_security layout. bindView picks an icon,
 * a title, a description and the label and visibility of the repair button from the item's numeric
 * type. Titles are formatted with a count, taken from SecurityScanUtils or from the item's own
 * list. For types 9, 10 and 10001, up to four app icons are filled from that list. Taps on the
 * repair button go to the listener held by this adapter, if one has been set.
 */
package com.cylerix.android.keepsafe.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.cylerix.android.keepsafe.data.Security
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.cylerix.android.keepsafe.util.BaseAdapter
import com.cylerix.android.keepsafe.util.BaseViewHolder
import com.cylerix.android.keepsafe.util.SecurityScanUtils
import com.ikeepapps.android.novasecurity.R

class SecurityIgnoreAdapter(context: Context, list: List<Security>) : BaseAdapter<Security>(context, list) {
    /**
     * Stays null until setListener is called; while it is null, taps on the repair button do
     * nothing.
     */
    private var listener: OnTwoClickListener? = null

    fun getListener(): OnTwoClickListener? {
        return listener
    }

    fun setListener(l: OnTwoClickListener) {
        listener = l
    }

    /**
     * One callback, which gets the Security item whose repair button was tapped.
     */
    interface OnTwoClickListener {

        fun onItemClick(item: Security?)
    }

    override fun bindView(holder: BaseViewHolder, item: Security, i: Int, selected: Boolean) {
        // The USB texts are the defaults; they also apply to any type not handled below
        var title = R.string.Safety_USBstarted
        var desc = R.string.Safety_USBOpened
        var icon = R.drawable.ic_securityscan_1
        // Passed as the format argument of the title string. It stays 0 for every type other than
        // 9, 10 and 10001.
        var count = 0

        // Holders are reused, so the label is reset to "Repair" first. Branches that set no label
        // of their own, such as type 1 and the else case, keep this text.
        holder.setText(R.id.tv_repair, context.getString(R.string.Safety_Repair))
        when (item.type) {
            -1 -> {
                icon = R.drawable.ic_securityscan_7
                title = R.string.safety_txt_protection_none
                desc = R.string.safety_txt_protection_none2
                holder.setVisibility(R.id.tv_repair, View.VISIBLE)
                holder.setText(R.id.tv_repair, context.getString(R.string.Permissionmanagement_PermissionOpen))
            }
            1 -> {
                holder.setVisibility(R.id.tv_repair, View.VISIBLE)
            }
            10003 -> {
                icon = R.drawable.ic_securityscan_12
                title = R.string.safety_title_appautoscan
                desc = R.string.safety_txt_appautoscan_des2
                holder.setVisibility(R.id.tv_repair, View.VISIBLE)
                holder.setText(R.id.tv_repair, context.getString(R.string.Permissionmanagement_PermissionOpen))
            }
            9 -> {
                count = SecurityScanUtils.getUnsafeAccessibilityCount(context)
                icon = R.drawable.ic_securityscan_8
                title = R.string.safety_txt_Authorityrisk1
                desc = R.string.safety_txt_Authorityrisk2
                holder.setVisibility(R.id.tv_repair, View.VISIBLE)
                holder.setText(R.id.tv_repair, context.getString(R.string.SensitivePermissions_ShowDetails))
            }
            10 -> {
                count = SecurityScanUtils.getNonStoreAppCount()
                icon = R.drawable.ic_securityscan_9
                title = R.string.safety_txt_gpinstall
                desc = R.string.safety_txt_Authorityrisk4
                holder.setVisibility(R.id.tv_repair, View.VISIBLE)
                holder.setText(R.id.tv_repair, context.getString(R.string.SensitivePermissions_ShowDetails))
            }
            10001 -> {
                // Counts the entries of the item at position i in the adapter's list; a null list
                // counts as 0.
                count = list[i].list?.size ?: 0
                icon = R.drawable.ic_securityscan_11
                title = R.string.safety_txt_Authorityrisk3
                desc = R.string.safety_txt_Threatsfiles
                holder.setVisibility(R.id.tv_repair, View.VISIBLE)
                holder.setText(R.id.tv_repair, context.getString(R.string.SensitivePermissions_ShowDetails))
            }
            0 -> {
                icon = R.drawable.ic_securityscan_6
                title = R.string.Safety_Content1
                desc = R.string.Safety_Rooted
                // Type 0 hides the repair button, so a row of this type has nothing to tap.
                holder.setVisibility(R.id.tv_repair, View.GONE)
            }
            else -> {
                holder.setVisibility(R.id.tv_repair, View.VISIBLE)
            }
        }
        // All five icon slots are hidden first so that a reused holder shows no icons left over
        // from an earlier row.
        holder.getView<ImageView>(R.id.imageView1).visibility = View.GONE
        holder.getView<ImageView>(R.id.imageView2).visibility = View.GONE
        holder.getView<ImageView>(R.id.imageView3).visibility = View.GONE
        holder.getView<ImageView>(R.id.imageView4).visibility = View.GONE
        holder.getView<ImageView>(R.id.imageView5).visibility = View.GONE
        // Only these three types fill icon slots from item.list; every other type leaves all five
        // hidden.
        if (item.type == 9 || item.type == 10 || item.type == 10001) {
            try {
                val list = item.list
                if (list != null && list.size > 0) {
                    if (list.size > 0) {
                        // Entries 0 to 3 get their app icon looked up by package name. The fifth
                        // slot is only made visible, with no image set, once there are more than
                        // four entries. For example, six entries show four icons plus the fifth
                        // view.
                        holder.getView<ImageView>(R.id.imageView1).run {
                            visibility = View.VISIBLE
                            setImageDrawable(AppInstallReceiver.getAppIcon(list[0].packageName))
                        }
                    }
                    if (list.size > 1) {
                        holder.getView<ImageView>(R.id.imageView2).run {
                            visibility = View.VISIBLE
                            setImageDrawable(AppInstallReceiver.getAppIcon(list[1].packageName))
                        }
                    }
                    if (list.size > 2) {
                        holder.getView<ImageView>(R.id.imageView3).run {
                            visibility = View.VISIBLE
                            setImageDrawable(AppInstallReceiver.getAppIcon(list[2].packageName))
                        }
                    }
                    if (list.size > 3) {
                        holder.getView<ImageView>(R.id.imageView4).run {
                            visibility = View.VISIBLE
                            setImageDrawable(AppInstallReceiver.getAppIcon(list[3].packageName))
                        }
                    }
                    if (list.size > 4) {
                        holder.getView<ImageView>(R.id.imageView5).run {
                            visibility = View.VISIBLE
                        }
                    }

                }
            } catch (e: Exception) {
                println("================" + item.list!!.size)
                e.printStackTrace()
            }

        }


        // The count is formatted into the title. For example, type 9 with three unsafe
        // accessibility apps passes 3. The description takes no arguments.
        holder.setText(R.id.tv_title, context.getString(title, count))
        holder.setText(R.id.tv_bom, context.getString(desc))
        holder.setImageResource(R.id.iv_pic, icon)
        // The ignore label is hidden for every row.
        holder.setVisibility(R.id.tv_ignore, View.GONE)

        // The listener field is read at tap time, so a listener set after binding still receives
        // the tap.
        holder.setOnClickListener(R.id.tv_repair, object : View.OnClickListener {
            override fun onClick(view: View) {
                listener?.onItemClick(item)
            }
        })
    }

    /**
     * Every row uses the same layout, so its id serves as the only view type.
     */
    override fun getItemViewType(position: Int): Int {
        return R.layout.item_security
    }
}
