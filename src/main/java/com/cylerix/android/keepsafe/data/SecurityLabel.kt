/*
 * A top-level expandable header row holding Security children, identified only by its type.
 */
package com.cylerix.android.keepsafe.data

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity

class SecurityLabel constructor(
    val type: Int
) : AbstractExpandableItem<Security>(), MultiItemEntity {

    override fun getLevel(): Int = 0

    override fun getItemType(): Int = 0

    /**
     * Equality and hashCode use only type, so two labels with the same type match whatever
     * children they hold.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SecurityLabel) return false

        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        return type
    }

    override fun toString(): String {
        return "SecurityLabel(type=$type)"
    }

    companion object {
    }
}
