/*
 * Shows a section title in the Wi-Fi list, choosing between two string resources by the item's
 * type; tv_content is injected through @BindView.
 */
package com.cylerix.android.keepsafe.adapter.holder;

import android.content.Context;
import android.widget.TextView;

import butterknife.BindView;

import com.android.skyunion.bonus.R;
import com.cylerix.android.keepsafe.data.WifiInfo;
import com.skyunion.android.base.coustom.view.adapter.BaseHolder;
import com.skyunion.android.base.utils.ObjectUtils;

public class WifiInfoTitleViewHolder extends BaseHolder<WifiInfo> {
    @BindView(com.ikeepapps.android.novasecurity.R.id.tv_content)
    TextView tv_content;

    public WifiInfoTitleViewHolder(Context context) {
        super(context);
    }

    @Override
    public void bind(WifiInfo item) {
        if (ObjectUtils.isEmpty(item)) {
            return;

        }
        // Type 0 shows the free Wi-Fi title; every other type shows the nearby Wi-Fi title.
        tv_content.setText(getContext().getString(item.getType() == 0 ? R.string.WiFiSafety_FreeWiFi : R.string.WiFiSafety_NearWiFi));
    }

    @Override
    protected int getLayoutId() {
        return com.ikeepapps.android.novasecurity.R.layout.item_wifi_info_title;
    }
}
