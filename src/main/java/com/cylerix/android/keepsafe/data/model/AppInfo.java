package com.cylerix.android.keepsafe.data.model;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.skyunion.android.base.BaseApp;

import java.lang.ref.WeakReference;

/**
 * An installed app as the app lists show it. itemType 0 is an app row; any other type is a
 * header row that only carries a label (APP_LABEL_1 / APP_LABEL_2 and the headers the
 * information-protection list builds). Two app rows are equal when their packages are.
 */
public class AppInfo implements MultiItemEntity {
    /** Header above the apps whose notifications are not intercepted. */
    public static final AppInfo APP_LABEL_1 = new AppInfo(1, "");
    /** Header above the apps whose notifications are intercepted. */
    public static final AppInfo APP_LABEL_2 = new AppInfo(2, "");

    private int itemType;
    private String label;

    /** Order in which the app was found. */
    private int index;
    private String packageName;
    private String appName;
    /** Package of the store / installer the app came from (null = unknown). */
    private String from;
    private boolean sys;
    private WeakReference<Drawable> icon;
    /** Bytes the app takes (code, data and cache). */
    private long size;
    private long firstInstallTime;
    private long lastTimeUsed;
    private boolean selected;
    /** Whether this app's notifications are intercepted / protected. */
    private boolean notified;
    /** Name of the threat the security scan found in the app. */
    private String virusName;

    public AppInfo() {
    }

    public AppInfo(String packageName, String appName) {
        this.packageName = packageName;
        this.appName = appName;
    }

    /** A header row. */
    public AppInfo(int itemType, String label) {
        this.itemType = itemType;
        this.label = label;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /** Display name of the installer in getFrom(), or null when it is unknown or not installed. */
    public String getFromName() {
        if (from == null || from.isEmpty()) {
            return null;
        }
        try {
            PackageManager pm = BaseApp.getInstance().getContext().getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(from, 0);
            return pm.getApplicationLabel(info).toString();
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isSys() {
        return sys;
    }

    public void setSys(boolean sys) {
        this.sys = sys;
    }

    public WeakReference<Drawable> getIcon() {
        return icon;
    }

    public void setIcon(WeakReference<Drawable> icon) {
        this.icon = icon;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getFirstInstallTime() {
        return firstInstallTime;
    }

    public void setFirstInstallTime(long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }

    public long getLastTimeUsed() {
        return lastTimeUsed;
    }

    public void setLastTimeUsed(long lastTimeUsed) {
        this.lastTimeUsed = lastTimeUsed;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    public String getVirusName() {
        return virusName;
    }

    public void setVirusName(String virusName) {
        this.virusName = virusName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppInfo)) {
            return false;
        }
        AppInfo other = (AppInfo) o;
        return packageName != null && itemType == 0 && other.itemType == 0
                && packageName.equals(other.packageName);
    }

    @Override
    public int hashCode() {
        return packageName != null && itemType == 0 ? packageName.hashCode() : System.identityHashCode(this);
    }
}
