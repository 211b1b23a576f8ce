/*
 * Renders one Wi-Fi network row. It shows a signal icon picked from the item's level and whether
 * the network is free, a lock for non-free networks, and a tick when the SSID matches the
 * connected one. The subtitle prefers the recommendation text. The connected SSID and the
 * recommendation check each come from a new WifiAdmin built during bind.
 */
package com.cylerix.android.keepsafe.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.cylerix.android.keepsafe.data.WifiInfo;
import com.cylerix.android.keepsafe.util.WifiAdmin;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.coustom.view.adapter.BaseHolder;
import com.skyunion.android.base.utils.ObjectUtils;

/**
 * WIFI环境安全信息展示项
 */
public class WifiInfoViewHolder extends BaseHolder<WifiInfo> {

    @BindView(R.id.iv_pic)
    ImageView iv_pic;
    @BindView(R.id.iv_lock)
    ImageView iv_lock;
    @BindView(com.cylerix.android.keepsafe.R.id.iv_tick)
    ImageView iv_tick;
    @BindView(R.id.tv_apk_name)
    TextView tv_apk_name;
    @BindView(R.id.tv_apk_size)
    TextView tv_apk_size;

    public WifiInfoViewHolder(Context context) {
        super(context);
    }

    @Override
    public void bind(WifiInfo item) {
        if (ObjectUtils.isEmpty(item)) {
            return;
        }

        // Type 4 marks a free network. It selects the wifi_free icons, hides the lock, and picks
        // the no-password subtitle.
        boolean isFreeWifi = 4 == item.getType();
        int level = item.getLevel();
        int redId;
        // The level falls into five bands, each with an inclusive upper bound. Above -50 gives
        // icon 5, above -65 up to -50 gives 4, above -75 up to -65 gives 3, above -90 up to -75
        // gives 2, and -90 or below gives 1. For example, -70 is not above -65 but is above -75,
        // so it gets icon 3.
        if (level > -50) {
            redId = isFreeWifi ? R.drawable.wifi_free_5 : R.drawable.wifi_5;
        } else if (level > -65 && level <= -50) {
            redId = isFreeWifi ? R.drawable.wifi_free_4 : R.drawable.wifi_4;
        } else if (level > -75 && level <= -65) {
            redId = isFreeWifi ? R.drawable.wifi_free_3 : R.drawable.wifi_3;
        } else if (level > -90 && level <= -75) {
            redId = isFreeWifi ? R.drawable.wifi_free_2 : R.drawable.wifi_2;
        } else {
            redId = isFreeWifi ? R.drawable.wifi_free_1 : R.drawable.wifi_1;
        }
        iv_pic.setImageResource(redId);

        iv_lock.setVisibility(isFreeWifi ? View.GONE : View.VISIBLE);
        String linkName = new WifiAdmin(getContext()).getSsid();
        // An empty connected SSID never shows the tick, even when the item's SSID is empty too.
        boolean isLinkWifi = ObjectUtils.isNotEmpty(linkName) && linkName.equals(item.getSsid());
        iv_tick.setVisibility(isLinkWifi ? View.VISIBLE : View.GONE);

        tv_apk_name.setText(item.getSsid());
        // The recommendation text takes priority over both the free and the password texts.
        if (new WifiAdmin(getContext()).isRecommendedWifi(item.getSsid())) {
            tv_apk_size.setText(com.android.skyunion.bonus.R.string.WiFiSafety_recommendwifi);
        } else {
            tv_apk_size.setText(getContext().getString(isFreeWifi ? com.android.skyunion.bonus.R.string.WiFiSafety_nopwdlogin : com.android.skyunion.bonus.R.string.WiFiSafety_NeedPassword));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_wifi_info;
    }
}
