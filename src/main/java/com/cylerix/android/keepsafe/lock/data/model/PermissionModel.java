package com.cylerix.android.keepsafe.lock.data.model;

/**
 * A permission / setting the app lock needs: texts, the permission (or setting key such as
 * "lock_security_email"), its icon and whether it is granted.
 */
public class PermissionModel {
    public String title;
    public String description;
    public String permission;
    public int iconResId;
    public boolean isGranted;
}
