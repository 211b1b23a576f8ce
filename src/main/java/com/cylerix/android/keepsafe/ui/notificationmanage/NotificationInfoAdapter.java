/*
 * Adapts a list of captured notifications, grouped into sections. The base adapter calls
 * convertHead for section headers and convert for entries; both cast to NotificationSection and
 * hand off to bindHeader or bindItem. Each entry shows a title, text, a relative time label and an
 * icon. The icon comes from a stored file loaded with Glide or, when no path is stored, from the
 * installed app's own icon. App icons are cached as weak references keyed by package name, and
 * clearIconCache empties that cache.
 */
package com.cylerix.android.keepsafe.ui.notificationmanage;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.android.keepsafe.data.model.NotificationInfo;
import com.cylerix.android.keepsafe.data.model.NotificationSection;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.coustom.view.adapter.base.BaseSecAndSwipeAdapter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NotificationInfoAdapter extends BaseSecAndSwipeAdapter {

    // The package manager used to retrieve the icon of an installed application.
    private PackageManager packageManager;

    /**
     * The weak references of loaded icons.
     */
    private Map<String, WeakReference<Drawable>> iconCache = new HashMap<>();

    /**
     * The first layout is for notification rows and the second for section headers.
     */
    public NotificationInfoAdapter(List data) {
        super(R.layout.item_note_res,R.layout.def_section_head, data);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<NotificationSection> getData() {
        return super.getData();
    }

    @Override
    public void setNewData(List data) {
        super.setNewData(data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, SectionEntity item) {
        bindHeader(helper, (NotificationSection) item);
    }

    protected void bindItem(BaseViewHolder helper, NotificationSection item) {
        if(item == null || item.t == null)
            return;
        NotificationInfo notificationInfo = item.t;

        // Offset is the age of the notification in milliseconds; a time in the future gives a
        // negative value.
        long offset = System.currentTimeMillis() - notificationInfo.getTime();




        helper.setText(com.cylerix.android.keepsafe.R.id.app_title, notificationInfo.getTitle());
        helper.setText(com.cylerix.android.keepsafe.R.id.note_content,notificationInfo.getText());
        // Worked cases: an offset of 30 s, or any negative one, shows the recent label; 90 minutes
        // (5,400,000 ms) shows the clock time as HH:mm; 30 hours (108,000,000 ms) shows the
        // yesterday label; 3 days falls through to a yy-MM-dd date.
        if (offset < 60 * 1000) {
            helper.setText(com.cylerix.android.keepsafe.R.id.note_time, com.android.skyunion.bonus.R.string.Notificationbarcleanup_time_recent );
        } else if (offset > 1 * 60 * 1000 && offset < 24 * 60 * 60 * 1000) { // One minute to 24 hours, except for 24 hours
            helper.setText(com.cylerix.android.keepsafe.R.id.note_time, formatTime(notificationInfo.getTime(), "HH:mm"));
        } else if (offset > 1 * 24 * 60 * 60 * 1000 && offset < 2 * 24 * 60 * 60 * 1000) { // 24 hours to 48 hours ago
            helper.setText(com.cylerix.android.keepsafe.R.id.note_time, com.android.skyunion.bonus.R.string.Notificationbarcleanup_time_yesterday);
        }else{
            helper.setText(com.cylerix.android.keepsafe.R.id.note_time, formatTime(notificationInfo.getTime(), "yy-MM-dd"));
        }

        ImageView iconView = helper.getView(com.cylerix.android.keepsafe.R.id.app_icon);
        // An empty or null icon path means no icon file was stored, so the app icon is looked up
        // by package name instead.
        if (TextUtils.isEmpty(notificationInfo.getIcon())) {
            Drawable drawable = loadAppIcon(notificationInfo.getPackageName());
            if (drawable != null) {
                iconView.setImageDrawable(drawable);
            } else {
                // The drawable is cleared when the package icon cannot be loaded, so a reused row
                // does not keep another app's icon.
                iconView.setImageDrawable(null);
            }
            return;
        } else {
            try {
                File file = new File(notificationInfo.getIcon());
                // A missing file also clears the view rather than leaving a stale image.
                if (file.exists()) {
                    ((RequestBuilder) Glide.with(iconView)
                            .asDrawable()
                            .dontAnimate())
                            .load(file)
                            .into(iconView);
                } else {
                    iconView.setImageDrawable(null);
                }
            } catch (Exception e) {
                // Errors are only printed, and the view keeps whatever image it already had.
                e.printStackTrace();
            }
        }

    }

    protected void bindHeader(BaseViewHolder helper, NotificationSection item) {
        ImageView iconView = helper.getView(com.cylerix.android.keepsafe.R.id.app_icon);
        TextView tw = helper.getView(com.cylerix.android.keepsafe.R.id.header);
        helper.setText(com.cylerix.android.keepsafe.R.id.header,item.header);
        tw.getPaint();
        // Sections marked old get the dark background and all others get color c1, set on each
        // bind since header views are reused.
        if(item.isOld()){
            helper.setBackgroundColor(com.cylerix.android.keepsafe.R.id.ly_note_section, mContext.getResources().getColor(R.color.dark_note));
        }else{
            helper.setBackgroundColor(com.cylerix.android.keepsafe.R.id.ly_note_section, mContext.getResources().getColor(com.android.skyunion.bonus.R.color.c1));
        }
    }


    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem(helper, (NotificationSection) item);
    }

    /**
     * Load app icon with given package name.
     *
     * @param pkgName The given package name.
     * @return The icon of the given package name.
     */
    private Drawable loadAppIcon(String pkgName) {
        // A cached reference whose drawable has been collected falls through and is loaded again.
        if (iconCache.containsKey(pkgName)) {
            WeakReference<Drawable> wr = iconCache.get(pkgName);
            Drawable d = wr.get();
            if (d != null) {
                return d;
            }
        }
        try {
            if (packageManager == null) {
                // Fetched lazily on the first cache miss and reused afterwards.
                packageManager = mContext.getPackageManager();
            }
            // An uninstalled package throws here; the error is printed, null is returned and
            // nothing is cached, so the lookup is tried again on the next bind.
            ApplicationInfo app = packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Drawable icon = app.loadIcon(packageManager);
            iconCache.put(pkgName, new WeakReference<>(icon));
            return icon;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Format the specified timestamp to string with given format.
     *
     * @param time   The given timestamp.
     * @param format The given format.
     * @return a string
     */
    private String formatTime(long time, String format) {
        Date date = new Date(time);
        // A new formatter is made on each call. English locale keeps the digits and symbols fixed,
        // the time zone is the device default, and HH means 24-hour time.
        return new SimpleDateFormat(format, Locale.ENGLISH).format(date);
    }

    /**
     * Clears the icon cache, so later binds load app icons from the package manager again.
     */
    public void clearIconCache() {
        iconCache.clear();
    }
}
