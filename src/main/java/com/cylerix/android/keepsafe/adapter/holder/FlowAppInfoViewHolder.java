package com.cylerix.android.keepsafe.adapter.holder;

import android.content.Context;
import android.text.format.Formatter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylerix.android.keepsafe.data.FlowAppInfo;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.coustom.view.adapter.BaseHolder;

/** A data-usage ranking row: app icon, name, bytes used and its share of the total (allFlow). */
public class FlowAppInfoViewHolder extends BaseHolder<FlowAppInfo> {
    private long allFlow;

    public FlowAppInfoViewHolder(Context context) {
        super(context);
    }

    public void setAllFlow(long allFlow) {
        this.allFlow = allFlow;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_flow_app_info;
    }

    @Override
    public void bind(FlowAppInfo item) {
        super.bind(item);
        if (item == null) return;
        ImageView icon = findViewById(R.id.iv_flow_app_icon);
        if (item.getIcon() != null) icon.setImageDrawable(item.getIcon());
        else icon.setImageResource(android.R.drawable.sym_def_app_icon);
        ((TextView) findViewById(R.id.tv_flow_app_name)).setText(item.getName());
        ((TextView) findViewById(R.id.tv_flow_app_size)).setText(Formatter.formatFileSize(getContext(), item.getFlow()));
        ProgressBar bar = findViewById(R.id.pb_flow_app);
        bar.setMax(100);
        bar.setProgress(allFlow > 0 ? (int) Math.min(100, item.getFlow() * 100 / allFlow) : 0);
    }
}
