/*
 * Flat list adapter for recommended apps to lock. Each row shows the app name, a switch set from
 * getSelected, and an icon decoded from the app's stored bytes.
 */
package com.cylerix.android.keepsafe.lock.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.common.Constants;
import com.skyunion.android.base.utils.BitmapUtil;
import com.skyunion.android.base.utils.GlideUtils;

import java.util.List;

public class RecommendLockAdapter extends BaseQuickAdapter<LocalApp, BaseViewHolder> {
    public RecommendLockAdapter(@Nullable List<LocalApp> data) {
        super(R.layout.item_recommend_lock_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LocalApp item) {
        bindApp(helper, item);
    }

    protected void bindApp(@NonNull BaseViewHolder holder, LocalApp item) {
        holder.setText(com.cylerix.android.keepsafe.R.id.app_name, item.getAppName());
        holder.setChecked(com.cylerix.android.keepsafe.R.id.switch_lock, item.getSelected());
        // With no icon, the image view is cleared so a recycled row shows nothing stale.
        if (item.getAppIcon() != null) {
            ImageView img = holder.getView(com.cylerix.android.keepsafe.R.id.app_icon);
            try {
                // Decoding or loading errors are swallowed so one bad icon cannot break binding;
                // the view then keeps whatever it showed before.
                GlideUtils.loadImage(holder.itemView.getContext(), BitmapUtil.bytesToBitmap(item.getAppIcon(), Constants.ICON_SIZE, Constants.ICON_SIZE), img);
            } catch (Exception e) {
            }
        } else {
            holder.setImageDrawable(com.cylerix.android.keepsafe.R.id.app_icon, null);
        }
    }
}
