/*
 * Shows the expand or collapse row of the Wi-Fi list, with its text and an end-side arrow both
 * chosen from the item's type.
 */
package com.cylerix.android.keepsafe.adapter.holder;

import android.content.Context;
import android.widget.TextView;

import butterknife.BindView;

import com.android.skyunion.bonus.R;
import com.cylerix.android.keepsafe.data.WifiInfo;
import com.skyunion.android.base.coustom.view.adapter.BaseHolder;
import com.skyunion.android.base.utils.CommonUtil;
import com.skyunion.android.base.utils.ObjectUtils;

public class WifiInfoTxtViewHolder extends BaseHolder<WifiInfo> {
    @BindView(com.ikeepapps.android.novasecurity.R.id.tv_content)
    TextView tv_content;

    public WifiInfoTxtViewHolder(Context context) {
        super(context);
    }

    @Override
    public void bind(WifiInfo item) {
        if (ObjectUtils.isEmpty(item)) {
            return;
        }
        // Type 2 shows the show-more text with a down arrow; every other type shows the collapse
        // text with an up arrow. The arrow goes in the right slot, and the other slots are
        // cleared.
        boolean isShowMore = 2 == item.getType();
        tv_content.setText(getContext().getString(isShowMore ? R.string.WiFiSafety_ShowMore :R.string.WiFiSafety_packup));
        tv_content.setCompoundDrawablesWithIntrinsicBounds(null, null, CommonUtil.getDrawable(getContext(), isShowMore ? com.ikeepapps.android.novasecurity.R.drawable.ic_arrowdown : com.ikeepapps.android.novasecurity.R.drawable.ic_arrowup), null);
    }

    @Override
    protected int getLayoutId() {
        return com.ikeepapps.android.novasecurity.R.layout.item_wifi_info_txt;
    }
}
