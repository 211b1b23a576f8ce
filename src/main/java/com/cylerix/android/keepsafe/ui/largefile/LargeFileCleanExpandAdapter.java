/*
 * Shows large-file scan results as an expandable list. Each TrashGroup in the inherited items list
 * is a header row, and its childList entries are the rows under it. Holders are inflated from the
 * two large-file layouts and then bound with the group and child check listeners the adapter
 * holds, so check changes go to whoever set those listeners. Tapping a header notifies the
 * inherited group click listener, toggles the group's expansion and updates the header's expanded
 * look.
 */
package com.cylerix.android.keepsafe.ui.largefile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepsafe.adapter.BaseExpandableAdapter;
import com.cylerix.android.keepsafe.data.model.TrashChild;
import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.coustom.view.adapter.holder.ChildVH;
import com.skyunion.android.base.coustom.view.adapter.holder.GroupVH;

/**
 * 大文件垃圾扫描Adapter
 */
public class LargeFileCleanExpandAdapter extends BaseExpandableAdapter<TrashGroup, TrashChild> {


    /**
     * Passed to every group holder on each bind, so a listener set after rows are bound only
     * reaches rows bound later.
     */
    LargeFileGroupItemViewHolder.OnGroupCheckListener groupCheckListener;
    LargeFileChildItemViewHolder.OnChildCheckListener childCheckListener;

    @Override
    protected void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int pos) {
        bindChild((ChildVH) holder, groupPosition, pos);
    }

    @Override
    protected void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition) {
        bindGroup((GroupVH) holder, groupPosition);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return newChildHolder(parent, viewType);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return newGroupHolder(parent, viewType);
    }

    @Override
    protected int getChildCount(int groupPosition) {
        // The child row count comes straight from that group's childList, so every group in items
        // needs a non-null list.
        return (items.get(groupPosition).childList.size());
    }

    protected GroupVH newGroupHolder(ViewGroup parent, int viewType) {
        final View item = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_large_file_list_group_layout, parent, false);
        return new LargeFileGroupItemViewHolder(item);
    }


    protected void bindGroup(GroupVH vh, final int groupPosition) {
        final TrashGroup group = items.get(groupPosition);
        // Copies the adapter's expansion state into the model before binding, so a recycled row
        // shows the group's current state. The cast below holds because group holders only come
        // from newGroupHolder.
        group.isExpand = isGroupExpanded(groupPosition);
        final LargeFileGroupItemViewHolder holder = (LargeFileGroupItemViewHolder) vh;
        holder.bind(groupPosition, group, groupCheckListener);
        holder.setClickListener(v -> onGroupClick(groupPosition, group, holder, v));
    }

    private void onGroupClick(int groupPosition, TrashGroup group, LargeFileGroupItemViewHolder holder, View v) {
        if (groupItemClickListener != null) {
            groupItemClickListener.onItemClick(v, groupPosition, group);
        }
        // Toggles using the adapter's own expansion state. The holder is then set from that state
        // again, so its look follows whatever the toggle left.
        if (isGroupExpanded(groupPosition)) {
            collapseGroup(groupPosition);
        } else {
            expandGroup(groupPosition);
        }
        holder.setExpanded(isGroupExpanded(groupPosition));

    }


    protected ChildVH newChildHolder(ViewGroup parent, int viewType) {
        final View item = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_large_file_list_child_layout, parent, false);
        return new LargeFileChildItemViewHolder(item);
    }

    protected void bindChild(ChildVH vh, final int groupPosition, final int position) {
        // The cast holds because child holders only come from newChildHolder. The child is found
        // by group first, then by position within that group's childList.
        final LargeFileChildItemViewHolder holder = (LargeFileChildItemViewHolder) vh;
        final TrashGroup group = items.get(groupPosition);
        final TrashChild bean = group.childList.get(position);
        holder.bind(groupPosition, position, group, bean, childCheckListener);
    }


    public void setGroupCheckListener(LargeFileGroupItemViewHolder.OnGroupCheckListener groupCheckListener) {
        this.groupCheckListener = groupCheckListener;
    }

    public void setChildCheckListener(LargeFileChildItemViewHolder.OnChildCheckListener childCheckListener) {
        this.childCheckListener = childCheckListener;
    }


}
