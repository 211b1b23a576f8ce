/*
 * Shows WifiInfo items in rows whose layout comes from each item's type. Types 0 and 1 are titles,
 * 2 and 3 are text rows, and anything else is a detail row. updateItemType changes an item's type
 * in place and redraws that row, so one entry can switch between layouts.
 */
package com.cylerix.android.keepsafe.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.cylerix.android.keepsafe.adapter.holder.WifiInfoTitleViewHolder;
import com.cylerix.android.keepsafe.adapter.holder.WifiInfoTxtViewHolder;
import com.cylerix.android.keepsafe.adapter.holder.WifiInfoViewHolder;
import com.cylerix.android.keepsafe.data.WifiInfo;
import com.skyunion.android.base.coustom.view.adapter.BaseHolder;
import com.skyunion.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;
import com.skyunion.android.base.utils.ObjectUtils;

public class WifiInfoAdapter extends BaseRecyclerAdapter {
    @Override
    protected void onBindItemView(View view, Object data, int position) {
        bindHolder((BaseHolder) view, (WifiInfo) data, position);
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    protected BaseHolder createHolder(ViewGroup parent, int viewType) {
        BaseHolder holder = null;
        // Example: type 1 gives a title holder, type 3 a text holder, and type 7 or -1 the general
        // WifiInfoViewHolder.
        switch (viewType) {
            case 0:
            case 1:
                holder = new WifiInfoTitleViewHolder(parent.getContext());
                break;
            case 2:
            case 3:
                holder = new WifiInfoTxtViewHolder(parent.getContext());
                break;
            default:
                holder = new WifiInfoViewHolder(parent.getContext());
                break;
        }
        return holder;
    }

    protected void bindHolder(BaseHolder holder, WifiInfo data, int position) {
        holder.bind(data);
    }

    @Override
    public int getItemViewType(int position) {
        // Falls back to the base view type when the list is empty, the position is out of range,
        // or the item is null.
        if (!ObjectUtils.isEmpty(getDataList()) && getItemCount() > position) {
            WifiInfo data = (WifiInfo) getDataList().get(position);
            if (data != null) {
                return data.getType();
            }
        }
        return super.getItemViewType(position);
    }

    /**
     * position must be within the data list. notifyItemChanged makes RecyclerView ask
     * getItemViewType again, so changing type 2 to 0 turns the text row into a title row. A null
     * item or list changes nothing.
     */
    public void updateItemType(int position, int type) {
        if (getDataList() != null) {
            WifiInfo data = (WifiInfo) getDataList().get(position);
            if (data != null) {
                data.setType(type);
                notifyItemChanged(position);
            }
        }
    }
}
