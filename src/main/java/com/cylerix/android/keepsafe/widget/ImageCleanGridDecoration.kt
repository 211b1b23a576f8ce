/*
 * Sets horizontal gaps for grid items by adapter position. Positions in the left list get the gap
 * only on their right, positions in the middle list get half on each side, and all others get it
 * only on their left. Every item gets 1.5 times the spacing below it.
 */
package com.cylerix.android.keepsafe.widget

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ImageCleanGridDecoration(
        spacing: Int, leftIndexList: ArrayList<Int>, middleIndexList: ArrayList<Int>
) : RecyclerView.ItemDecoration() {
    private var spacing = 0
    private var middleIndexList = ArrayList<Int>()
    private var leftIndexList = ArrayList<Int>()

    init {
        this.spacing = spacing
        this.middleIndexList = middleIndexList
        this.leftIndexList = leftIndexList
    }

    /**
     * For example, with spacing 10 a middle item gets 5 on the left, 5 on the right and 15 below.
     * The left list is checked first, so a position in both lists is treated as left.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val childAdapterPosition = parent.getChildAdapterPosition(view)
        when {
            leftIndexList.contains(childAdapterPosition) -> {
                outRect.left = 0
                outRect.right = spacing
            }
            middleIndexList.contains(childAdapterPosition) -> {
                outRect.left = spacing / 2
                outRect.right = spacing / 2
            }
            else -> {
                outRect.left = spacing
                outRect.right = 0
            }
        }
        outRect.bottom = (spacing * 1.5).toInt()
    }
}
