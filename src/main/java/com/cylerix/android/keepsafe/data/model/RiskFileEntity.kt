/*
 * Wraps a RiskFile for a multi-type list adapter, mapping it to one of three row types from its
 * type value and risk flag.
 */
package com.cylerix.android.keepsafe.data.model

import com.cylerix.android.keepsafe.service.RiskFile
import com.chad.library.adapter.base.entity.MultiItemEntity

class RiskFileEntity(val riskFile: RiskFile) : MultiItemEntity {

    /**
     * The type check comes first, so a file whose getType() is 1 reports TYPE_APP even when
     * isRisk() is true.
     */
    override fun getItemType(): Int {
        return when {
            riskFile.getType() == 1 -> TYPE_APP
            riskFile.isRisk() -> TYPE_RISK
            else -> TYPE_SAFE
        }
    }

    companion object {
        const val TYPE_SAFE = 1
        const val TYPE_RISK = 2
        const val TYPE_APP = 3
    }
}
