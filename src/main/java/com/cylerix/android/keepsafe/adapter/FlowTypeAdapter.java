/*
 * Shows FlowType items with one FlowTypeViewHolder per row. The item is cast to FlowType on bind
 * and passed straight to the holder's bind.
 */
package com.cylerix.android.keepsafe.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.cylerix.android.keepsafe.adapter.holder.FlowTypeViewHolder;
import com.cylerix.android.keepsafe.data.FlowType;
import com.skyunion.android.base.coustom.view.adapter.BaseHolder;
import com.skyunion.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;

public class FlowTypeAdapter extends BaseRecyclerAdapter {

    public static int defaultType;

    @Override
    protected void onBindItemView(View view, Object data, int position) {
        // The item must be a FlowType, or this cast throws ClassCastException.
        bindHolder((BaseHolder) view, (FlowType) data, position);
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Every view type gets the same holder class, so viewType is ignored.
     */
    protected BaseHolder createHolder(ViewGroup parent, int viewType) {
        return new FlowTypeViewHolder(parent.getContext());
    }

    protected void bindHolder(BaseHolder holder, FlowType data, int position) {
        holder.bind(data);
    }
}
