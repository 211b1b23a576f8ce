/*
 * Fills each installed-app row with the app's name, formatted size, either the install date or a
 * last-used phrase, icon and selection state. showLastUsed picks between the two time displays and
 * applies to rows bound after it is set. Clicks on the choose icon are registered as child clicks
 * for the adapter's listener to handle.
 */
package com.cylerix.android.keepsafe.ui.appmanage;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.android.keepsafe.data.model.AppInfo;
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver;
import com.cylerix.android.keepsafe.util.CleanUnitUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.utils.StorageUtil;
import com.skyunion.android.base.utils.model.StorageSize;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppAdapter extends BaseQuickAdapter<AppInfo, BaseViewHolder> {

    private boolean showLastUsed;
    /**
     * Install dates are shown as yyyy-MM-dd with English digits whatever the device locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private PackageManager packageManager;

    public AppAdapter() {
        super(R.layout.item_installed_app_list);

        packageManager = BaseApp.getInstance().getContext().getPackageManager();
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, AppInfo appInfo) {
        bindAppItem(baseViewHolder, appInfo);
    }

    protected void bindAppItem(BaseViewHolder helper, AppInfo info) {
        // Falls back to the adapter's context if the package manager was not obtained at
        // construction.
        if (packageManager == null) {
            packageManager = mContext.getPackageManager();
        }
        helper.setText(R.id.tv_name, info.getAppName());
        TextView sizeTv = helper.getView(R.id.tv_size);
        StorageSize storageSize = StorageUtil.convertStorageSize(info.getSize());
        sizeTv.setText(CleanUnitUtil.formatValue(storageSize) + storageSize.unit);
        // The tvTitleInstallTime label is set only in last-used mode.
        if (showLastUsed) {
            helper.setText(R.id.tvTitleInstallTime, R.string.Softwaremanagement_RecentUse);
            helper.setText(R.id.tv_install_time, formatLastUsed(info.getLastTimeUsed()));
        } else {
            helper.setText(R.id.tv_install_time, dateFormat.format(new Date(info.getFirstInstallTime())));
        }

        ImageView iconView = helper.getView(R.id.iv_icon);
        Drawable drawable = AppInstallReceiver.getAppIcon(info.getPackageName());
        if (drawable != null) {
            iconView.setImageDrawable(drawable);
        } else {
            iconView.setImageDrawable(null);
            sizeTv.setText("");
        }

        View chooseIv = helper.getView(R.id.iv_choose);
        chooseIv.setSelected(info.isSelected());
        helper.addOnClickListener(R.id.iv_choose);
    }

    /**
     * Checks run in order: a negative timestamp means never used, 364 or more days means one year,
     * one or more days gives the whole number of days rounded down, and anything shorter,
     * including a future time, counts as recent. Example: a delta of 3.5 days shows 3.
     */
    private String formatLastUsed(long lastTimeUsed) {
        long now = System.currentTimeMillis();
        long delta = now - lastTimeUsed;
        if (lastTimeUsed < 0) {
            return mContext.getString(R.string.clean_txt_frequency_never);
        } else if (delta >= 364L * 24L * 60L * 60L * 1000L) {
            return mContext.getString(R.string.clean_txt_frequency_oneyear);
        } else if (delta >= 24L * 60L * 60L * 1000L) {
            long days = delta / (24L * 60L * 60L * 1000L);
            return mContext.getString(R.string.Softwaremanagement_unuse, String.valueOf(days));
        } else {
            return mContext.getString(R.string.Softwaremanagement_recent);
        }
    }

    public void setShowLastUsed(boolean showLastUsed) {
        this.showLastUsed = showLastUsed;
    }
}
