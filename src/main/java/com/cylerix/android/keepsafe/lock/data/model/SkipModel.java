package com.cylerix.android.keepsafe.lock.data.model;

/**
 * A step of the unlock-screen guide the user may skip, named by the permission it asks for
 * ("auto_launch", "lock_screen_display", "reward_ad_guide_1").
 */
public class SkipModel {
    private final String permissionName;

    public SkipModel(String permissionName) {
        this.permissionName = permissionName;
    }

    public String getPermissionName() {
        return permissionName;
    }
}
