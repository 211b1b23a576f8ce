package com.cylerix.android.keepsafe.data.model;

/**
 * An app in the notification cleaner list (table NOTIFICATION_CLEAN_APP); notified means its
 * notifications are intercepted.
 */
public class NotificationCleanApp {

    private Long id;
    private String packageName;
    private String appName;
    private boolean notified;

    public NotificationCleanApp() {
    }

    public NotificationCleanApp(String packageName, String appName, boolean notified) {
        this.packageName = packageName;
        this.appName = appName;
        this.notified = notified;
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

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }
}
