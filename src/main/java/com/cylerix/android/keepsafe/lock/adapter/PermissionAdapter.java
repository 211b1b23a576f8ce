/*
 * RecyclerView adapter for PermissionModel rows. It creates one PermissionViewHolder per row and
 * hands binding to that holder. The protected createHolder and bindHolder hooks let a subclass
 * replace either step.
 */
package com.cylerix.android.keepsafe.lock.adapter;

import android.view.ViewGroup;

import com.cylerix.android.keepsafe.lock.data.model.PermissionModel;
import com.skyunion.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;

public class PermissionAdapter extends BaseRecyclerAdapter<PermissionModel, PermissionViewHolder> {

    @Override
    protected PermissionViewHolder onCreateItemView(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    protected void onBindItemView(PermissionViewHolder permissionViewHolder, PermissionModel item, int i) {
        bindHolder(permissionViewHolder, item, i);
    }

    protected PermissionViewHolder createHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same holder and layout.
        return new PermissionViewHolder(parent.getContext());
    }

    protected void bindHolder(PermissionViewHolder holder, PermissionModel item, int position) {
        holder.bind(item);
    }
}
