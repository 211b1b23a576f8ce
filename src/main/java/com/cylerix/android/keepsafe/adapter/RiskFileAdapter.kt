/*
 * Lists scan results in three row kinds, each with its own layout: type 2 is a risky file, 1 is a
 * safe file and 3 is a risky app. Binding registers tv_delete for type 2 rows and tv_repair for
 * type 3 rows as child-click targets. The single child-click listener either deletes a file itself
 * or posts the entry over RxBus for another subscriber.
 */
package com.cylerix.android.keepsafe.adapter

import com.cylerix.android.keepsafe.data.FullScan
import com.cylerix.android.keepsafe.data.model.RiskFileEntity
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ikeepapps.android.novasecurity.R
import com.skyunion.android.base.RxBus
import com.skyunion.android.base.utils.FileUtils

class RiskFileAdapter :
    BaseMultiItemQuickAdapter<RiskFileEntity, BaseViewHolder>(null) {
    init {
        addItemType(2, R.layout.item_scan_risk_file_risk)
        addItemType(1, R.layout.item_scan_risk_file_safe)
        addItemType(3, R.layout.item_scan_risk_app)

        // Only views registered with addOnClickListener in bindRiskFile reach this listener, so
        // safe rows never trigger it.
        setOnItemChildClickListener { adapter, view, position ->
            // type 0 is a plain file: delete it directly, otherwise hand it on to be handled elsewhere
            if (getData()[position].riskFile.type == 0) {
                // The item is read before remove(position), because removal shifts later rows.
                // FullScan is posted afterwards so subscribers learn the list changed.
                FileUtils.deleteFile(getData()[position].riskFile.path)
                this@RiskFileAdapter.remove(position)
                RxBus.getInstance().post(FullScan())
            } else {
                // The riskFile object itself is the event, so subscribers filter on its type.
                RxBus.getInstance().post(getData()[position].riskFile)
            }
        }
    }

    override fun convert(helper: BaseViewHolder?, riskFile: RiskFileEntity?) {
        bindRiskFile(helper, riskFile)
    }

    protected fun bindRiskFile(helper: BaseViewHolder?, riskFile: RiskFileEntity?) {
        if (riskFile == null || helper == null) {
            return
        }
        helper.apply {
            // Type 1 rows register no click target and show only a name; any other itemType leaves
            // the row unbound.
            when (riskFile.itemType) {
                2 -> {
                    addOnClickListener(com.cylerix.android.keepsafe.R.id.tv_delete)
                    setText(com.skyunion.android.base.R.id.tv_title, riskFile.riskFile.name)
                    setText(
                        com.skyunion.android.base.R.id.tv_desc,
                        mContext.getString(com.android.skyunion.bonus.R.string.safety_txt_risk) + riskFile.riskFile.riskName
                    )
                }
                1 -> setText(com.skyunion.android.base.R.id.tv_title, riskFile.riskFile.name)
                3 ->{
                    addOnClickListener(R.id.tv_repair)
                    setText(com.skyunion.android.base.R.id.tv_title, riskFile.riskFile.name)
                    setText(
                        R.id.tv_bom,
                        mContext.getString(com.android.skyunion.bonus.R.string.safety_txt_risk) + riskFile.riskFile.riskName
                    )
                    setText(R.id.tv_repair, mContext.getString(com.android.skyunion.bonus.R.string.AD_uninstall))
                    // The icon is looked up from the entry's path by
                    // AppInstallReceiver.getAppIcon.
                    setImageDrawable(R.id.iv_pic, AppInstallReceiver.getAppIcon(riskFile.riskFile.path))
                }
            }
        }
    }
}
