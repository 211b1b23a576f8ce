// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which no registry here serves:
// callbacks of a swipe-to-dismiss list (start, end, dismissed, and each move while swiping).
package com.chad.library.adapter.base.listener;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

public interface OnItemSwipeListener {
    /** A row started to be swiped; pos is its data position. */
    void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos);

    /** The swipe ended (dismissed or put back) and the row's view is reset. */
    void clearView(RecyclerView.ViewHolder viewHolder, int pos);

    /** The row was swiped away; pos is its data position before removal. */
    void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos);

    /** Called on every frame while the row moves, with the horizontal and vertical offsets. */
    void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive);
}
