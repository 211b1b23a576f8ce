/*
 * Shows each PermissionsApp as a row of item_app_detail2. The title and the description both come
 * from getPermissionStringRes for the app's permission type: true selects the title string and
 * false the description string.
 */
package com.cylerix.android.keepsafe.adapter

import android.content.Context
import com.cylerix.android.keepsafe.data.PermissionsApp
import com.cylerix.android.keepsafe.util.BaseAdapter
import com.cylerix.android.keepsafe.util.BaseViewHolder
import com.cylerix.android.keepsafe.util.getPermissionStringRes
import com.skyunion.android.base.R

class SecurityPermissionAdapter(context: Context, list: List<PermissionsApp>) :
    BaseAdapter<PermissionsApp>(context, list) {

    override fun getItemViewType(position: Int): Int {
        return com.ikeepapps.android.novasecurity.R.layout.item_app_detail2
    }

    override fun bindView(holder: BaseViewHolder, data: PermissionsApp, position: Int, selected: Boolean) {
        // tv_title is resolved from the base library's R, while tv_bom comes from the app's own R.
        holder.setText(R.id.tv_title, context.getString(getPermissionStringRes(data.permissionType, true)))
        holder.setText(
            com.ikeepapps.android.novasecurity.R.id.tv_bom,
            context.getString(getPermissionStringRes(data.permissionType, false))
        )
    }
}
