/*
 * Sets horizontal gaps for grid items by column. The first column gets no left inset, the last
 * gets no right inset, and middle columns get spacing on both sides.
 */
package com.cylerix.android.keepsafe.ui.view.recylerview

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class GridItemDecoration(private val spacing: Int, private val spanCount: Int): RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        // The column is position % spanCount. For example, spanCount 3 and position 5 give column
        // 2, the last one, so left = spacing and right = 0. With spanCount 1 every item matches 0
        // first. An unbound view keeps NO_POSITION (-1).
        when (if (position == RecyclerView.NO_POSITION) position else position % spanCount) {
            0 -> {
                outRect.left = 0
                outRect.right = spacing
            }
            spanCount - 1 -> {
                outRect.left = spacing
                outRect.right = 0
            }
            else -> {
                outRect.left = spacing
                outRect.right = spacing
            }
        }
    }
}
