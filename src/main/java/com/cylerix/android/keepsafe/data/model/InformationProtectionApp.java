package com.cylerix.android.keepsafe.data.model;

/**
 * An app whose notifications are hidden by information protection (table INFORMATION_PROTECTION_APP).
 */
public class InformationProtectionApp {

    private Long id;
    private String packageName;
    private String appName;

    public InformationProtectionApp() {
    }

    public InformationProtectionApp(String packageName, String appName) {
        this.packageName = packageName;
        this.appName = appName;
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
