/*
 * Fills item_sercurity_risk_item rows for apps, showing each app's name, its icon and the source
 * it was installed from.
 */
package com.cylerix.android.keepsafe.adapter

import android.widget.ImageView
import android.widget.TextView
import com.cylerix.android.keepsafe.data.model.AppInfo
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ikeepapps.android.novasecurity.R

class SecurityRiskAdapter() : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_sercurity_risk_item) {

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
            val drawable = AppInstallReceiver.getAppIcon(info.packageName)
            // A missing icon clears the image so that a reused row does not keep the previous
            // app's icon.
            if (drawable != null) {
                ivIcon.setImageDrawable(drawable)
            } else {
                ivIcon.setImageDrawable(null)
            }

            // For a null fromName, `isBlank()` yields null and null != false is true, so both null
            // and blank names fall back to the "unknown" label after the prefix.
            tvFrom.text = if (info.fromName?.isBlank() != false) {
                "${mContext.getText(R.string.safety_txt_Authorityrisk9)}${mContext.getText(R.string.ChargeProtection_Unknow)}"
            } else "${mContext.getText(R.string.safety_txt_Authorityrisk9)}${info.fromName}"
        }
    }

}
