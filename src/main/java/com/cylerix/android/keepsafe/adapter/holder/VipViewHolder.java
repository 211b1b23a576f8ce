/*
 * Renders one VIP benefit tile from a Vip item, with two layouts chosen by the static
 * VipAdapter.vipFlag. When the flag is set, the icon sits at the start of the text. Otherwise it
 * sits above the text, and two divider views are shown or hidden per icon. getLayoutId and bind
 * both read the flag, so it must have the same value for both calls.
 */
package com.cylerix.android.keepsafe.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cylerix.android.keepsafe.adapter.VipAdapter;
import com.cylerix.android.keepsafe.data.net.model.Vip;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.coustom.view.adapter.BaseHolder;
import com.skyunion.android.base.utils.CommonUtil;
import com.skyunion.android.base.utils.ObjectUtils;

public class VipViewHolder extends BaseHolder<Vip> {
    /**
     * These are looked up in bind rather than injected. vRight and vBottom are never looked up
     * while vipFlag is true.
     */
    TextView tvContent;
    View vRight;
    View vBottom;

    public VipViewHolder(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return VipAdapter.vipFlag ? R.layout.item_vip_ver : R.layout.item_vip;
    }

    @Override
    public void bind(Vip item) {
        // A null or empty item returns early and leaves the views as they were.
        if (ObjectUtils.isEmpty(item)) {
            return;
        }
        tvContent = (TextView) findViewById(R.id.tv_content);

        if (!VipAdapter.vipFlag) {
            vRight = findViewById(com.cylerix.android.keepsafe.R.id.v_right);
            vBottom = findViewById(com.cylerix.android.keepsafe.R.id.v_bom);
        }

        if (VipAdapter.vipFlag) {
            tvContent.setCompoundDrawablesRelativeWithIntrinsicBounds(CommonUtil.getDrawable(getContext(), item.getResId()), null, null, null);
        } else {
            tvContent.setCompoundDrawablesRelativeWithIntrinsicBounds(null, CommonUtil.getDrawable(getContext(), item.getResId()), null, null);
        }
        tvContent.setText(item.getNameId());
        if (!VipAdapter.vipFlag) {
            // The switch keys on the icon resource. For example, ic_vip_02 hides the right divider
            // and shows the bottom one. Any other icon leaves both dividers as they were before.
            switch (item.getResId()) {
                case R.drawable.ic_vip_01: {
                    vRight.setVisibility(View.VISIBLE);
                    vBottom.setVisibility(View.VISIBLE);
                }
                break;
                case R.drawable.ic_vip_02: {
                    vRight.setVisibility(View.GONE);
                    vBottom.setVisibility(View.VISIBLE);
                }
                break;
                case R.drawable.ic_vip_03: {
                    vRight.setVisibility(View.VISIBLE);
                    vBottom.setVisibility(View.GONE);
                }
                break;
                case R.drawable.ic_vip_04: {
                    vRight.setVisibility(View.GONE);
                    vBottom.setVisibility(View.GONE);
                }
                break;
            }
        }
    }
}
