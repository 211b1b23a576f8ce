// Stand-in for SoulPermission (com.qw.soul.permission), which no registry here serves: runtime permission
// checks and requests over the platform permission API.
package com.qw.soul.permission.callbcak;

import com.qw.soul.permission.bean.Permission;

public interface CheckRequestPermissionListener {
    void onPermissionOk(Permission permission);

    void onPermissionDenied(Permission permission);
}
