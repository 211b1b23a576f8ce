package com.cylerix.android.keepsafe.lock.data.model;

/**
 * An app recommended for locking (table RECOMMENDED_APP).
 */
public class RecommendedApp {

    private Long id;
    private String packageName;
    private String appName;

    public RecommendedApp() {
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
}
