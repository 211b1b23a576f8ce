package com.cylerix.android.keepsafe.adapter.holder;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.android.keepsafe.R;
import com.cylerix.android.keepsafe.data.DangerousPermissionsApp;
import com.skyunion.android.base.coustom.view.adapter.BaseHolder;

/** Row of the sensitive-permission scan: app icon, name and how many dangerous permissions it holds. */
public class DangerousPermissionsViewHolder extends BaseHolder<DangerousPermissionsApp> {
    private final ImageView ivIcon;
    private final TextView tvName;
    private final TextView tvCount;

    public DangerousPermissionsViewHolder(Context context) {
        super(context);
        ivIcon = findViewById(R.id.iv_icon);
        tvName = findViewById(R.id.tv_name);
        tvCount = findViewById(R.id.tv_count);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_dangerous_permissions;
    }

    @Override
    public void bind(DangerousPermissionsApp item) {
        super.bind(item);
        tvName.setText(item.getName());
        tvCount.setText(getContext().getString(R.string.SensitivePermissions_Items2, item.getCount()));
        ivIcon.setImageBitmap(BitmapFactory.decodeByteArray(item.getIcon(), 0, item.getIcon().length));
    }
}
