/*
 * Fills item_sercurity_risk_item rows for apps flagged with a virus, showing each app's name and
 * its icon. The trailing image is replaced with a garbage icon. The source line is reused to show
 * the virus name.
 */
package com.cylerix.android.keepsafe.adapter

import android.widget.ImageView
import android.widget.TextView
import com.cylerix.android.keepsafe.data.model.AppInfo
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ikeepapps.android.novasecurity.R

class SecurityVirusAdapter() : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_sercurity_risk_item) {

    override fun convert(holder: BaseViewHolder?, `object`: Any?) {
        // Any non-null item that is not an AppInfo throws ClassCastException here; a null item
        // binds nothing.
        convertAppInfo(holder, `object` as AppInfo?)
    }

    protected fun convertAppInfo(holder: BaseViewHolder?, info: AppInfo?) {
        info?.run {
            holder ?: return
            holder.setText(R.id.tv_name, info.appName)
            val tvFrom = holder.getView<TextView>(R.id.tv_from)
            val ivIcon = holder.getView<ImageView>(R.id.iv_icon)
            var ivMore = holder.getView<ImageView>(R.id.img_more)
            // Set on every bind, so every row shows the garbage icon whatever the layout's default
            // image is.
            ivMore.setImageResource(R.drawable.icon_garbage)
            val drawable = AppInstallReceiver.getAppIcon(info.packageName)
            if (drawable != null) {
                ivIcon.setImageDrawable(drawable)
            } else {
                ivIcon.setImageDrawable(null)
            }

            // Built as prefix label, a colon, then the virus name, for example the label followed
            // by ":" and then the name.
            tvFrom.text = "${mContext.getText(R.string.safety_txt_Authorityrisk7)}" + ":" + info.virusName
        }
    }

}
