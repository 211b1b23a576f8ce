/*
 * Builds one permission row by inflating item_permission_layout into itself and keeping references
 * to its icon, title and tick views. All three constructors run the same inflation. The three
 * fields are assigned only during that inflation step.
 */
package com.cylerix.android.keepsafe.lock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylerix.android.keepsafe.lock.widget.tick.TickView;
import com.ikeepapps.android.novasecurity.R;

/**
 * 权限 Item
 */

public class ItemPermission extends RelativeLayout {
    private ImageView icon;

    private TextView titleView;

    private TickView tickView;

    public ItemPermission(Context context) {
        super(context);
        initView(context);
    }

    public ItemPermission(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ItemPermission(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // With attachToRoot set to true, the layout's children are added directly under this
        // RelativeLayout, so the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.item_permission_layout, this, true);
        icon = (ImageView) findViewById(com.cylerix.android.keepsafe.R.id.ic_1);
        titleView = (TextView) findViewById(com.cylerix.android.keepsafe.R.id.tv_permission_1);
        tickView = (TickView) findViewById(com.cylerix.android.keepsafe.R.id.is_check_1);
    }
}
