/*
 * A security row for a multi-type list: a type, a level, optional affected apps and a label type.
 */
package com.cylerix.android.keepsafe.data

import com.cylerix.android.keepsafe.data.model.AppInfo
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.skyunion.android.base.BaseLocalModel

data class Security(
    var type: Int,
    var level: Int = 0,
    var list: List<AppInfo>? = null,
    var labelType: Int = 0
) : BaseLocalModel(), MultiItemEntity {
    /**
     * Type 1 marks a Security row, and SecurityLabel uses 0.
     */
    override fun getItemType(): Int = 1
}
