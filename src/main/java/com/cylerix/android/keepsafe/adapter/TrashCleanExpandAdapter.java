/*
 * Shows scanned trash as an expandable list: each TrashGroup is a group row and each entry of its
 * childList is a child row. Group rows get the group check listener and toggle their own expansion
 * on click, and child rows get the child check listener. Each group's isExpand flag is copied from
 * the adapter's expansion state whenever the group is bound.
 */
package com.cylerix.android.keepsafe.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepsafe.adapter.holder.TrashChildItemViewHolder;
import com.cylerix.android.keepsafe.adapter.holder.TrashGroupItemViewHolder;
import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.coustom.view.adapter.holder.ChildVH;
import com.skyunion.android.base.coustom.view.adapter.holder.GroupVH;

/**
 * 垃圾清理类型（扫描出来的缓存垃圾）
 */
public class TrashCleanExpandAdapter extends BaseExpandableAdapter<TrashGroup, Object> {
    /**
     * Sticky flag: while true it takes the expanded value of each group holder bound; once false,
     * it stays false.
     */
    public boolean autoExpand = true;

    /**
     * Both listeners are handed to holders only during binding, so set them before rows are bound
     * or rebind afterwards.
     */
    TrashGroupItemViewHolder.OnGroupCheckListener groupCheckListener;
    TrashChildItemViewHolder.OnChildCheckListener childCheckListener;

    @Override
    protected void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGroup((GroupVH) holder, position);
    }

    @Override
    protected void onBindChildViewHolder(RecyclerView.ViewHolder holder, int position, int childPosition) {
        bindChild((ChildVH) holder, position, childPosition);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateChildViewHolder(final ViewGroup parent, int childType) {
        return createChildHolder(parent, childType);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateGroupViewHolder(final ViewGroup parent, int groupType) {
        return createGroupHolder(parent, groupType);
    }

    /**
     * 子项数量
     */
    @Override
    protected int getChildCount(int groupPosition) {
        // A group with a null child list reports 0 children, so no child rows are asked for it.
        if (items.get(groupPosition).getChildList() == null) {
            return 0;
        }
        return items.get(groupPosition).childList.size();
    }

    /**
     * 创建组的ViewHolder
     */
    protected GroupVH createGroupHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_trash_list_expand_layout, parent, false);
        return new TrashGroupItemViewHolder(itemView);
    }

    /**
     * 绑定组的显示数据
     */
    protected void bindGroup(GroupVH holder, final int position) {
        // Copies the current expansion state into the model so the holder's bind sees it.
        TrashGroup trashGroup = items.get(position);
        trashGroup.isExpand = isGroupExpanded(position);
        TrashGroupItemViewHolder trashGroupItemViewHolder = (TrashGroupItemViewHolder) holder;
        trashGroupItemViewHolder.bind(position, trashGroup, groupCheckListener);
        // The click handler captures position at bind time and relies on the row being rebound if
        // groups move. It notifies the external listener, then toggles expansion, then marks the
        // type view selected to match the new state.
        trashGroupItemViewHolder.setTypeClickListener((view) -> {
            if (groupItemClickListener != null) {
                groupItemClickListener.onItemClick(view, position, trashGroup);
            }
            if (isGroupExpanded(position)) {
                collapseGroup(position);
            } else {
                expandGroup(position);
            }
            trashGroupItemViewHolder.setTypeSelected(isGroupExpanded(position));
        });
        // Example: if the first bound holder has expanded true and the second false, autoExpand
        // ends false and later binds no longer change it.
        if (autoExpand) {
            autoExpand = trashGroupItemViewHolder.expanded;
        }
    }

    /**
     * 创建子项的ViewHolder
     */
    protected ChildVH createChildHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_trash_select_view, parent, false);
        return new TrashChildItemViewHolder(itemView);
    }

    /**
     * 绑定子项的显示数据
     */
    protected void bindChild(ChildVH holder, final int groupPosition, final int childPosition) {
        // Assumes childList is non-null and childPosition is below getChildCount for this group,
        // or get throws.
        TrashChildItemViewHolder trashChildItemViewHolder = (TrashChildItemViewHolder) holder;
        TrashGroup trashGroup = items.get(groupPosition);
        trashChildItemViewHolder.bind(groupPosition, childPosition, trashGroup, trashGroup.childList.get(childPosition), childCheckListener);
    }

    public void setGroupCheckListener(TrashGroupItemViewHolder.OnGroupCheckListener groupCheckListener) {
        this.groupCheckListener = groupCheckListener;
    }

    public void setChildCheckListener(TrashChildItemViewHolder.OnChildCheckListener childCheckListener) {
        this.childCheckListener = childCheckListener;
    }


}
