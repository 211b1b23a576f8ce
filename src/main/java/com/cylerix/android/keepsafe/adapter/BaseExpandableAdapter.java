/*
 * Base for expandable lists built from a list of group items. Subclasses read items to count and
 * bind groups, and may report group clicks through groupItemClickListener.
 */
package com.cylerix.android.keepsafe.adapter;

import android.view.View;

import com.skyunion.android.base.coustom.view.adapter.expandable.ExpandableAdapter;
import com.skyunion.android.base.coustom.view.adapter.holder.ChildVH;
import com.skyunion.android.base.coustom.view.adapter.holder.GroupVH;

import java.util.List;

public abstract class BaseExpandableAdapter<T, V> extends ExpandableAdapter<GroupVH, ChildVH> {
    /**
     * Must be set through setItems before getGroupCount runs, or items.size() throws
     * NullPointerException.
     */
    protected List<T> items; // 数据源
    protected OnGroupItemClickListener groupItemClickListener;

    /**
     * Item点击事件
     *
     * @param <T>
     */
    public interface OnGroupItemClickListener<T> {
        void onItemClick(View view, int position, T data);
    }

    @Override
    protected int getGroupCount() {
        return items.size();
    }

    /**
     * 设置数据源
     *
     * @param items 数据源
     */
    public void setItems(List<T> items) {
        this.items = items;
    }
}
