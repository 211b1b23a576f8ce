/*
 * Shows a list of plain String titles with one GameTitleViewHolder per row. Each string is passed
 * unchanged to the holder's bind.
 */
package com.cylerix.android.keepsafe.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.cylerix.android.keepclean.adapter.holder.GameTitleViewHolder;
import com.skyunion.android.base.coustom.view.adapter.BaseHolder;
import com.skyunion.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;

public class GameTitleAdapter extends BaseRecyclerAdapter {

    public static int titleType;

    @Override
    protected void onBindItemView(View view, Object data, int position) {
        // The list must hold Strings; any other item makes this cast throw ClassCastException.
        bindHolder((BaseHolder) view, (String) data, position);
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * viewType is ignored; every row uses the same holder class.
     */
    protected BaseHolder createHolder(ViewGroup parent, int viewType) {
        return new GameTitleViewHolder(parent.getContext());
    }

    protected void bindHolder(BaseHolder holder, String data, int position) {
        holder.bind(data);
    }
}
