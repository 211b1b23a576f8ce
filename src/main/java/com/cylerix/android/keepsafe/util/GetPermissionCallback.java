package com.cylerix.android.keepsafe.util;

import java.util.List;

/**
 * Result of {@link PermissionUtilKt#loadAppPermissions}, delivered on the main thread.
 */
public interface GetPermissionCallback {
    /**
     * @param codes       dangerous permission groups the app holds (codes of
     *                    {@link PermissionUtilKt#getPermissionStringRes}); null if the app is gone
     * @param deniedCount groups the app asks for but does not hold
     */
    void onPermissionsResult(List<Integer> codes, int deniedCount);
}
