// Stand-in for SoulPermission (com.qw.soul.permission), which no registry here serves: runtime permission
// checks and requests over the platform permission API.
package com.qw.soul.permission.bean;

import android.content.pm.PackageManager;

/** One permission and how it stands: granted or not, and whether the system would explain it again. */
public class Permission {
    public final String permissionName;
    public final int grantResult;
    public final boolean shouldRationale;

    public Permission(String permissionName, int grantResult, boolean shouldRationale) {
        this.permissionName = permissionName;
        this.grantResult = grantResult;
        this.shouldRationale = shouldRationale;
    }

    public String getPermissionName() {
        return permissionName;
    }

    public boolean isGranted() {
        return grantResult == PackageManager.PERMISSION_GRANTED;
    }

    /** True when the user denied it but did not choose "don't ask again". */
    public boolean shouldRationale() {
        return shouldRationale;
    }

    @Override
    public String toString() {
        return permissionName + (isGranted() ? " granted" : " denied");
    }
}
