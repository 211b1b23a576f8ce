package com.cylerix.android.keepsafe.data.model;

/**
 * An APK already found clean (table SECURITY_SCAN); time holds the file's last-modified time as text,
 * so a changed file is scanned again.
 */
public class SecurityScan {

    private Long id;
    private String packageName;
    private String name;
    private String time;

    public SecurityScan() {
    }

    public SecurityScan(String packageName, String name, String time) {
        this.packageName = packageName;
        this.name = name;
        this.time = time;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
