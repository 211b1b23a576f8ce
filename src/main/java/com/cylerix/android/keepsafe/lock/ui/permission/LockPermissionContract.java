/*
 * Declares what the permission presenter needs from its screen: a place to show the rows and the
 * activity to launch from.
 */
package com.cylerix.android.keepsafe.lock.ui.permission;

import com.cylerix.android.keepsafe.lock.data.model.PermissionModel;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.skyunion.android.base.IBaseView;

import java.util.List;

public interface LockPermissionContract {


    /**
     * 权限 View
     */
    interface View extends IBaseView<Object> {

        void showPermissions(List<PermissionModel> models);

        BaseActivity getHostActivity();

    }
}
