/*
 * Holds the rows of one record list and, once paging has ended, appends a single footer row.
 * Callers change the items through replaceItems or addItems and must notify the adapter
 * themselves.
 */
package com.android.skyunion.bonus.ui.record

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.android.skyunion.bonus.util.NoMoreDataVH

class RecordAdapter<T>: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val TYPE_ITEM = 1
    private val TYPE_FOOTER = 2

    private val items = ArrayList<T>()

    var isHasMore = true

    fun replaceItems(list: List<T>?) {
        items.clear()
        addItems(list)
    }

    fun addItems(list: List<T>?) {
        // Null or empty input adds nothing.
        list?.takeIf { it.isNotEmpty() }?.let {
            items.addAll(it)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (!isHasMore && items.isNotEmpty() && position == itemCount - 1) {
            return TYPE_FOOTER
        } else {
            TYPE_ITEM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_ITEM) RecordItemVH(parent) else NoMoreDataVH(parent)
    }

    /**
     * For example, 13 items with isHasMore false give 14 rows, and position 13 is the footer; an
     * empty list shows no footer.
     */
    override fun getItemCount(): Int = items.size + if (!isHasMore && items.isNotEmpty()) 1 else 0

    private fun getItem(position: Int): T? = items.getOrNull(position)

    /**
     * Footer holders are left unbound, so getItem is only reached for item rows.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RecordItemVH) {
            holder.bind(getItem(position))
        }
    }
}
