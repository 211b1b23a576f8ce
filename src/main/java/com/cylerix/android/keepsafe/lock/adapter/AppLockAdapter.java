/*
 * Sectioned list adapter for the app-lock screen. Header rows show a title, and app rows show a
 * name, a lock switch, an icon and an optional description. Four fixed package-name strings get
 * bundled drawables, and every other app has its stored icon bytes decoded into a bitmap and
 * loaded through Glide. For locked incoming-call and recent-apps entries, the tip and warning
 * icons are set according to whether the overlay permission is held.
 */
package com.cylerix.android.keepsafe.lock.adapter;

import android.Manifest;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylerix.android.keepsafe.lock.adapter.section.AppLockSection;
import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.skyunion.android.base.utils.BitmapUtil;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.common.Constants;
import com.skyunion.android.base.utils.GlideUtils;
import com.skyunion.android.base.utils.PermissionsHelper;

import java.util.List;

public class AppLockAdapter extends BaseSectionQuickAdapter<AppLockSection, BaseViewHolder> {
    public AppLockAdapter(@Nullable List<AppLockSection> data) {
        // The first layout is used for app rows and the second for section headers.
        super(R.layout.item_home_app_lock, R.layout.item_app_lock_section, data);
    }

    @Override
    protected void convertHead(final BaseViewHolder helper, final AppLockSection item) {
        bindSectionHeader(helper, item);
    }

    @Override
    protected void convert(BaseViewHolder helper, AppLockSection item) {
        bindItem(helper, item);
    }

    protected void bindSectionHeader(BaseViewHolder holder, AppLockSection item) {
        if (item == null) {
            return;
        }
        holder.setText(com.cylerix.android.keepsafe.R.id.section_title, item.header);
    }

    protected void bindItem(@NonNull BaseViewHolder holder, AppLockSection item) {
        // t is the wrapped app; a section without one returns early, leaving the row's views as
        // they were.
        LocalApp app = item.t;
        if (app == null) {
            return;
        }
        holder.setText(com.cylerix.android.keepsafe.R.id.app_name, app.getAppName());
        holder.setChecked(com.cylerix.android.keepsafe.R.id.switch_app_lock, app.getIsLocked());

        // Both icons are reset here because rows are recycled; updatePermissionTips is the only
        // place that can show them again.
        holder.setVisible(com.cylerix.android.keepsafe.R.id.ic_tip, false);
        holder.setVisible(com.cylerix.android.keepsafe.R.id.ic_warning, false);

        // Only the incoming-call and recent-apps strings lead to permission tips, and only when
        // the app is locked.
        if ("com.android.answering".equals(app.getPackageName())) {
            holder.setImageResource(com.cylerix.android.keepsafe.R.id.app_icon_home, R.drawable.ic_incomingcall_46);
            if (app.getIsLocked()) {
                updatePermissionTips(holder, app);
            }
        } else if ("pkgname_recent_app".equals(app.getPackageName())) {
            holder.setImageResource(com.cylerix.android.keepsafe.R.id.app_icon_home, R.drawable.ic_multitask);
            if (app.getIsLocked()) {
                updatePermissionTips(holder, app);
            }
        } else if ("wifi".equals(app.getPackageName())) {
            holder.setImageResource(com.cylerix.android.keepsafe.R.id.app_icon_home, R.drawable.ic_wifi);
        } else if ("bluetooth".equals(app.getPackageName())) {
            holder.setImageResource(com.cylerix.android.keepsafe.R.id.app_icon_home, R.drawable.ic_bluetooth);
        } else {
            // Icon bytes are decoded into an ICON_SIZE by ICON_SIZE bitmap before Glide loads it
            // into the view.
            GlideUtils.loadImage(holder.itemView.getContext(), BitmapUtil.bytesToBitmap(app.getAppIcon(), Constants.ICON_SIZE, Constants.ICON_SIZE), (ImageView) holder.getView(com.cylerix.android.keepsafe.R.id.app_icon_home));
        }
        if (!TextUtils.isEmpty(app.getDesc())) {
            holder.setVisible(com.cylerix.android.keepsafe.R.id.item_desc, true);
            holder.setText(com.cylerix.android.keepsafe.R.id.item_desc, app.getDesc());
        } else {
            // GONE removes the row's space, whereas setVisible(false) in BaseViewHolder only makes
            // the view INVISIBLE.
            holder.getView(com.cylerix.android.keepsafe.R.id.item_desc).setVisibility(View.GONE);
        }
    }

    private void updatePermissionTips(BaseViewHolder holder, LocalApp app) {
        boolean isFloatingPermission = PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(), Manifest.permission.SYSTEM_ALERT_WINDOW);
        // With the permission, the incoming-call row gets a tappable tip icon and the recent-apps
        // row gets none; without it, both rows show the warning icon instead.
        if (isFloatingPermission) {
            if ("com.android.answering".equals(app.getPackageName())) {
                holder.setVisible(com.cylerix.android.keepsafe.R.id.ic_tip, true);
                // Taps on the tip icon are delivered to the adapter's item-child click listener.
                holder.addOnClickListener(com.cylerix.android.keepsafe.R.id.ic_tip);
            } else if ("pkgname_recent_app".equals(app.getPackageName())) {
                holder.setVisible(com.cylerix.android.keepsafe.R.id.ic_tip, false);
            }
            holder.setVisible(com.cylerix.android.keepsafe.R.id.ic_warning, false);
        } else {
            holder.setVisible(com.cylerix.android.keepsafe.R.id.ic_tip, false);
            holder.setVisible(com.cylerix.android.keepsafe.R.id.ic_warning, true);
        }
    }
}
