/*
 * Shows Vip items in rows of VipViewHolder. Each item is cast to Vip and passed to the holder's
 * bind.
 */
package com.cylerix.android.keepsafe.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.cylerix.android.keepsafe.adapter.holder.VipViewHolder;
import com.cylerix.android.keepsafe.data.net.model.Vip;
import com.skyunion.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;

public class VipAdapter extends BaseRecyclerAdapter {

    public static boolean vipFlag;

    @Override
    protected void onBindItemView(View view, Object data, int position) {
        // The view is the VipViewHolder that createHolder built; the item must be a Vip.
        bindHolder((VipViewHolder) view, (Vip) data, position);
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * viewType is ignored; all rows share one holder class.
     */
    protected VipViewHolder createHolder(ViewGroup parent, int viewType) {
        return new VipViewHolder(parent.getContext());
    }

    protected void bindHolder(VipViewHolder holder, Vip vip, int position) {
        holder.bind(vip);
    }
}
