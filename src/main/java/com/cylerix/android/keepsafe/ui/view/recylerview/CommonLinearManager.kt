/*
 * Vertical LinearLayoutManager whose smooth scrolls finish with the target item lined up at the
 * top of the list. Each smoothScrollToPosition call builds a new TopSnappedSmoothScroller. That
 * scroller takes its scroll direction from this manager and changes only the vertical snap
 * preference.
 */
package com.cylerix.android.keepsafe.ui.view.recylerview

import android.content.Context
import android.graphics.PointF

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class CommonLinearManager(context: Context) : LinearLayoutManager(context, RecyclerView.VERTICAL, false) {

    companion object {
        private val TAG = CommonLinearManager::class.java.name
    }

    /**
     * The state argument is not used. Starting a new smooth scroll stops any one still running.
     */
    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val linearSmoothScroller = TopSnappedSmoothScroller(recyclerView.context)
        linearSmoothScroller.targetPosition = position
        startSmoothScroll(linearSmoothScroller)
    }

    private inner class TopSnappedSmoothScroller(context: Context) : LinearSmoothScroller(context) {

        /**
         * Delegates to the outer manager so the scroller knows which way to move toward the
         * target.
         */
        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            return this@CommonLinearManager
                    .computeScrollVectorForPosition(targetPosition)
        }

        /**
         * SNAP_TO_START aligns the item's top with the list's top, whichever direction the scroll
         * comes from.
         */
        override fun getVerticalSnapPreference(): Int = LinearSmoothScroller.SNAP_TO_START
    }
}
