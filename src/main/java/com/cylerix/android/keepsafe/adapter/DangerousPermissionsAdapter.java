/*
 * Shows DangerousPermissionsApp items in rows of DangerousPermissionsViewHolder. The create and
 * bind hooks hand off to createHolder and bindHolder, which work on the concrete holder type.
 */
package com.cylerix.android.keepsafe.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.cylerix.android.keepsafe.adapter.holder.DangerousPermissionsViewHolder;
import com.cylerix.android.keepsafe.data.DangerousPermissionsApp;
import com.skyunion.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;

public class DangerousPermissionsAdapter extends BaseRecyclerAdapter {
    @Override
    protected void onBindItemView(View view, Object data, int position) {
        // The view passed in is the holder built by createHolder, so casting it to
        // DangerousPermissionsViewHolder matches what this adapter creates.
        bindHolder((DangerousPermissionsViewHolder) view, (DangerousPermissionsApp) data, position);
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Returns the concrete holder type, so bindHolder can take it without another cast; subclasses
     * that override this must still return that type.
     */
    protected DangerousPermissionsViewHolder createHolder(ViewGroup parent, int viewType) {
        return new DangerousPermissionsViewHolder(parent.getContext());
    }

    protected void bindHolder(DangerousPermissionsViewHolder holder, DangerousPermissionsApp data, int position) {
        holder.bind(data);
    }
}
