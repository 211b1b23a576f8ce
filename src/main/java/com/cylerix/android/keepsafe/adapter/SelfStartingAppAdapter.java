/*
 * Shows DangerousPermissionsApp items in rows of SelfStartingAppViewHolder. Creation and binding
 * go through createHolder and bindHolder on the concrete holder type.
 */
package com.cylerix.android.keepsafe.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.cylerix.android.keepsafe.adapter.holder.SelfStartingAppViewHolder;
import com.cylerix.android.keepsafe.data.DangerousPermissionsApp;
import com.skyunion.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;

public class SelfStartingAppAdapter extends BaseRecyclerAdapter {
    @Override
    protected void onBindItemView(View view, Object data, int position) {
        // The view is cast to the holder class that createHolder builds, and the item must be a
        // DangerousPermissionsApp.
        bindHolder((SelfStartingAppViewHolder) view, (DangerousPermissionsApp) data, position);
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Every view type gets the same holder; subclasses overriding this must keep returning this
     * type for the cast above.
     */
    protected SelfStartingAppViewHolder createHolder(ViewGroup parent, int viewType) {
        return new SelfStartingAppViewHolder(parent.getContext());
    }

    protected void bindHolder(SelfStartingAppViewHolder holder, DangerousPermissionsApp data, int position) {
        holder.bind(data);
    }
}
