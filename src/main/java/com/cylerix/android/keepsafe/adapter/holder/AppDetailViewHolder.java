package com.cylerix.android.keepsafe.adapter.holder;

import android.content.Context;
import android.widget.TextView;

import com.cylerix.android.keepsafe.R;
import com.cylerix.android.keepsafe.data.PermissionsApp;
import com.cylerix.android.keepsafe.util.PermissionUtilKt;
import com.skyunion.android.base.coustom.view.adapter.BaseHolder;

/** Row of the app detail: one dangerous permission group the app holds, its title and what it allows. */
public class AppDetailViewHolder extends BaseHolder<PermissionsApp> {
    private final TextView tvTitle;
    private final TextView tvDesc;

    public AppDetailViewHolder(Context context) {
        super(context);
        tvTitle = findViewById(R.id.tv_permission_title);
        tvDesc = findViewById(R.id.tv_permission_desc);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_app_detail_permission;
    }

    @Override
    public void bind(PermissionsApp item) {
        super.bind(item);
        tvTitle.setText(PermissionUtilKt.getPermissionStringRes(item.getPermissionType(), true));
        tvDesc.setText(PermissionUtilKt.getPermissionStringRes(item.getPermissionType(), false));
    }
}
