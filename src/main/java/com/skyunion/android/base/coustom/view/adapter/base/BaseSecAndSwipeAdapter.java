package com.skyunion.android.base.coustom.view.adapter.base;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.chad.library.adapter.base.listener.OnItemSwipeListener;

import java.util.List;

/**
 * Sectioned list (section headers and item rows) whose item rows can be swiped away. An
 * ItemTouchHelper callback reports the swipe steps to the onItemSwipe* methods; a row that is
 * swiped out is removed from the data and the listener is told.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class BaseSecAndSwipeAdapter extends BaseSectionQuickAdapter {
    private boolean itemSwipeEnabled;
    private OnItemSwipeListener itemSwipeListener;

    public BaseSecAndSwipeAdapter(int layoutResId, int sectionHeadResId, List data) {
        super(layoutResId, sectionHeadResId, data);
    }

    public void enableItemSwipe() {
        itemSwipeEnabled = true;
    }

    public void disableItemSwipe() {
        itemSwipeEnabled = false;
    }

    public boolean isItemSwipeEnable() {
        return itemSwipeEnabled;
    }

    public void setItemSwipeListener(OnItemSwipeListener listener) {
        this.itemSwipeListener = listener;
    }

    /** Data position of a holder (its adapter position less the header views). */
    public int getViewHolderPosition(RecyclerView.ViewHolder viewHolder) {
        return viewHolder.getAdapterPosition() - getHeaderLayoutCount();
    }

    /** Section headers never swipe. */
    public boolean isSwipeable(RecyclerView.ViewHolder viewHolder) {
        if (!itemSwipeEnabled) {
            return false;
        }
        Object item = getItem(getViewHolderPosition(viewHolder));
        return item instanceof SectionEntity && !((SectionEntity) item).isHeader;
    }

    public void onItemSwipeStart(RecyclerView.ViewHolder viewHolder) {
        if (itemSwipeListener != null && itemSwipeEnabled) {
            itemSwipeListener.onItemSwipeStart(viewHolder, getViewHolderPosition(viewHolder));
        }
    }

    public void onItemSwipeClear(RecyclerView.ViewHolder viewHolder) {
        if (itemSwipeListener != null && itemSwipeEnabled) {
            itemSwipeListener.clearView(viewHolder, getViewHolderPosition(viewHolder));
        }
    }

    /** The row left the screen: the listener hears of it, then the row leaves the data. */
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder) {
        int pos = getViewHolderPosition(viewHolder);
        if (itemSwipeListener != null && itemSwipeEnabled) {
            itemSwipeListener.onItemSwiped(viewHolder, pos);
        }
        if (pos >= 0 && pos < getData().size()) {
            getData().remove(pos);
            notifyItemRemoved(viewHolder.getAdapterPosition());
        }
    }

    public void onItemSwiping(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                              boolean isCurrentlyActive) {
        if (itemSwipeListener != null && itemSwipeEnabled) {
            itemSwipeListener.onItemSwipeMoving(canvas, viewHolder, dX, dY, isCurrentlyActive);
        }
    }
}
