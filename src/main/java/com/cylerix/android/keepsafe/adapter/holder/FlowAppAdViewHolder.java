package com.cylerix.android.keepsafe.adapter.holder;

import android.content.Context;
import android.view.View;

import com.cylerix.android.keepsafe.data.FlowAppInfo;
import com.skyunion.android.base.coustom.view.adapter.BaseHolder;

/**
 * The ad slot of the data-usage ranking (row type 0). No native ad is loaded into the list, so
 * the slot takes no space.
 */
public class FlowAppAdViewHolder extends BaseHolder<FlowAppInfo> {

    public FlowAppAdViewHolder(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public void bind(FlowAppInfo item) {
        super.bind(item);
        setVisibility(View.GONE);
    }
}
