package com.cylerix.android.keepsafe.data.model;

/**
 * An intercepted notification of the notification cleaner (table NOTIFICATION_INFO); icon is the path of the saved icon file
 * and isOld is true once the user has seen it.
 */
public class NotificationInfo {

    private Long id;
    private String packageName;
    private String appName;
    private String title;
    private String text;
    private long time;
    private String icon;
    private boolean isOld;

    public NotificationInfo() {
    }

    /** A new, unread notification. */
    public NotificationInfo(String packageName, String appName, String title, String text, long time, String icon) {
        this(null, packageName, appName, title, text, time, icon, false);
    }

    public NotificationInfo(Long id, String packageName, String appName, String title, String text, long time, String icon,
            boolean isOld) {
        this.id = id;
        this.packageName = packageName;
        this.appName = appName;
        this.title = title;
        this.text = text;
        this.time = time;
        this.icon = icon;
        this.isOld = isOld;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean getIsOld() {
        return isOld;
    }

    public void setIsOld(boolean isOld) {
        this.isOld = isOld;
    }
}
