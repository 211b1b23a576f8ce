package com.cylerix.android.keepsafe.lock.data.model;

/**
 * A package from the server's list of popular apps to lock (table HOT_APP); unlocked is set once
 * the user has unlocked it.
 */
public class HotApp {

    private Long id;
    private String pkgName;
    private boolean unlocked;

    public HotApp() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }
}
