package com.cylerix.android.keepsafe.adapter.holder;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.android.keepsafe.R;
import com.cylerix.android.keepsafe.data.DangerousPermissionsApp;
import com.skyunion.android.base.coustom.view.adapter.BaseHolder;

/** Row of the self-starting apps tab: app icon and name. */
public class SelfStartingAppViewHolder extends BaseHolder<DangerousPermissionsApp> {
    private final ImageView ivIcon;
    private final TextView tvName;

    public SelfStartingAppViewHolder(Context context) {
        super(context);
        ivIcon = findViewById(R.id.iv_icon);
        tvName = findViewById(R.id.tv_name);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_self_starting_app;
    }

    @Override
    public void bind(DangerousPermissionsApp item) {
        super.bind(item);
        tvName.setText(item.getName());
        ivIcon.setImageBitmap(BitmapFactory.decodeByteArray(item.getIcon(), 0, item.getIcon().length));
    }
}
