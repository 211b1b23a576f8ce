/*
 * Shows FlowAppInfo items in rows of two kinds, picked per item by its getType value. Type 0 gives
 * an ad row (FlowAppAdViewHolder); any other type gives an info row that is handed the total set
 * through setAllFlow.
 */
package com.cylerix.android.keepsafe.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.cylerix.android.keepsafe.adapter.holder.FlowAppAdViewHolder;
import com.cylerix.android.keepsafe.adapter.holder.FlowAppInfoViewHolder;
import com.cylerix.android.keepsafe.data.FlowAppInfo;
import com.skyunion.android.base.coustom.view.adapter.BaseHolder;
import com.skyunion.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;
import com.skyunion.android.base.utils.ObjectUtils;

public class FlowAppInfoAdapter extends BaseRecyclerAdapter {

    /**
     * Total passed to each info row's holder, but only when that holder is created.
     */
    private long allFlow;

    @Override
    protected void onBindItemView(View view, Object object, int position) {
        bindHolder((BaseHolder) view, (FlowAppInfo) object, position);
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Call this before holders are created; holders that already exist keep the value they got in
     * createHolder.
     */
    public void setAllFlow(long allFlow) {
        this.allFlow = allFlow;
    }

    /**
     * Example: an item whose getType() is 0 gets a FlowAppAdViewHolder, while types 1, 5 or -1 all
     * get a FlowAppInfoViewHolder.
     */
    protected BaseHolder createHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0: {
                return new FlowAppAdViewHolder(parent.getContext());
            }
            default:
                FlowAppInfoViewHolder holder = new FlowAppInfoViewHolder(parent.getContext());
                holder.setAllFlow(allFlow);
                return holder;
        }
    }

    protected void bindHolder(BaseHolder holder, FlowAppInfo object, int position) {
        holder.bind(object);
    }

    @Override
    public int getItemViewType(int position) {
        // Falls back to the base view type when the list is empty, the position is past the end,
        // or the item is null.
        if (!ObjectUtils.isEmpty(getDataList()) && getItemCount() > position) {
            FlowAppInfo data = (FlowAppInfo) getDataList().get(position);
            if (data != null) {
                return data.getType();
            }
        }
        return super.getItemViewType(position);
    }
}
