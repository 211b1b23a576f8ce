/*
 * Shows a list of PermissionsApp entries with one AppDetailViewHolder per row. onCreateItemView
 * hands creation to createHolder, and onBindItemView casts the row view and item back to their
 * real types and passes them to bindHolder.
 */
package com.cylerix.android.keepsafe.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.cylerix.android.keepsafe.adapter.holder.AppDetailViewHolder;
import com.cylerix.android.keepsafe.data.PermissionsApp;
import com.skyunion.android.base.coustom.view.adapter.BaseHolder;
import com.skyunion.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;

public class AppDetailPermissionsAdapter extends BaseRecyclerAdapter {

    @Override
    protected void onBindItemView(View view, Object data, int position) {
        bindHolder((BaseHolder) view, (PermissionsApp) data, position);
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    protected BaseHolder createHolder(ViewGroup parent, int viewType) {
        return new AppDetailViewHolder(parent.getContext());
    }

    /**
     * The item must be a PermissionsApp, or the cast in onBindItemView throws ClassCastException
     * before this runs.
     */
    protected void bindHolder(BaseHolder holder, PermissionsApp data, int position) {
        holder.bind(data);
    }
}
