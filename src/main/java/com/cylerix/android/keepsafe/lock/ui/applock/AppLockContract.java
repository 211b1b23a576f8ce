/*
 * Declares what the presenter may call on the screen: show or hide a permission tip, show loaded
 * data, and stop the spinner.
 */
package com.cylerix.android.keepsafe.lock.ui.applock;

import com.cylerix.android.keepsafe.lock.data.model.PermissionModel;
import com.skyunion.android.base.IBaseFragmentView;

public interface AppLockContract{interface View extends IBaseFragmentView<Object>{void showPermissionTip(PermissionModel model);void showFirstData();void hideRefreshing();}
}
