package com.cylerix.android.keepsafe.adapter.holder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.android.keepsafe.adapter.FlowTypeAdapter;
import com.cylerix.android.keepsafe.data.FlowType;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.coustom.view.adapter.BaseHolder;

/** A row of the data-type popup (mobile data / Wi-Fi): icon and title, as wide as the list once it is laid out. */
public class FlowTypeViewHolder extends BaseHolder<FlowType> {

    public FlowTypeViewHolder(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_flow_type;
    }

    @Override
    public void bind(FlowType item) {
        super.bind(item);
        if (item == null) return;
        ((ImageView) findViewById(R.id.iv_flow_type_icon)).setImageResource(item.getIcon());
        ((TextView) findViewById(R.id.tv_flow_type_title)).setText(item.getTitle());
        if (FlowTypeAdapter.defaultType > 0) {
            setLayoutParams(new ViewGroup.LayoutParams(FlowTypeAdapter.defaultType, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
