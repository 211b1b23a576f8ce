package com.skyunion.android.base.coustom.view.adapter.expandable;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.skyunion.android.base.coustom.view.adapter.holder.ChildVH;
import com.skyunion.android.base.coustom.view.adapter.holder.GroupVH;

import java.util.HashSet;
import java.util.Set;

/**
 * Two-level list: each group row is followed by its child rows while the group is expanded.
 * Adapter positions are mapped to (group, child) here; subclasses only see group and child
 * indexes.
 */
public abstract class ExpandableAdapter<G extends GroupVH, C extends ChildVH>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_CHILD = 2;

    private final Set<Integer> expandedGroups = new HashSet<>();

    protected abstract int getGroupCount();

    protected abstract int getChildCount(int groupPosition);

    protected abstract RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition);

    protected abstract void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition);

    public boolean isGroupExpanded(int groupPosition) {
        return expandedGroups.contains(groupPosition);
    }

    public void expandGroup(int groupPosition) {
        if (expandedGroups.add(groupPosition)) {
            int start = adapterPositionOfGroup(groupPosition) + 1;
            notifyItemChanged(start - 1);
            notifyItemRangeInserted(start, getChildCount(groupPosition));
        }
    }

    public void collapseGroup(int groupPosition) {
        if (expandedGroups.contains(groupPosition)) {
            int start = adapterPositionOfGroup(groupPosition) + 1;
            int count = getChildCount(groupPosition);
            expandedGroups.remove(groupPosition);
            notifyItemChanged(start - 1);
            notifyItemRangeRemoved(start, count);
        }
    }

    public void expandAll() {
        for (int g = 0; g < getGroupCount(); g++) {
            expandedGroups.add(g);
        }
        notifyDataSetChanged();
    }

    public void collapseAll() {
        expandedGroups.clear();
        notifyDataSetChanged();
    }

    /** Redraws a group row and its visible children. */
    public void notifyGroupChanged(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            return;
        }
        int start = adapterPositionOfGroup(groupPosition);
        int count = 1 + (isGroupExpanded(groupPosition) ? getChildCount(groupPosition) : 0);
        notifyItemRangeChanged(start, count);
    }

    /** Adapter position of a group row. */
    public int adapterPositionOfGroup(int groupPosition) {
        int pos = 0;
        for (int g = 0; g < groupPosition; g++) {
            pos += 1 + (isGroupExpanded(g) ? getChildCount(g) : 0);
        }
        return pos;
    }

    /** {group, child} of an adapter position; child is -1 for a group row. */
    public int[] groupAndChildOf(int position) {
        int pos = 0;
        int groups = getGroupCount();
        for (int g = 0; g < groups; g++) {
            if (pos == position) {
                return new int[]{g, -1};
            }
            pos++;
            if (isGroupExpanded(g)) {
                int children = getChildCount(g);
                if (position < pos + children) {
                    return new int[]{g, position - pos};
                }
                pos += children;
            }
        }
        return new int[]{-1, -1};
    }

    @Override
    public int getItemCount() {
        int count = 0;
        int groups = getGroupCount();
        for (int g = 0; g < groups; g++) {
            count += 1 + (isGroupExpanded(g) ? getChildCount(g) : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return groupAndChildOf(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return viewType == TYPE_GROUP ? onCreateGroupViewHolder(parent, viewType)
                : onCreateChildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] gc = groupAndChildOf(position);
        if (gc[0] < 0) {
            return;
        }
        if (gc[1] < 0) {
            onBindGroupViewHolder(holder, gc[0]);
        } else {
            onBindChildViewHolder(holder, gc[0], gc[1]);
        }
    }
}
