package com.cylerix.android.keepsafe.ui.appmanage;

import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.skyunion.android.base.IBaseLifecycleView;

import java.util.List;

/** What the APK manager's presenter tells its screen. */
public interface ApkManageContract {
    interface View extends IBaseLifecycleView {
        /** The screen's activity (dialogs, permission requests, installs start from it). */
        BaseActivity getBaseActivity();

        /** The APK files as groups, with the count of installed and of not installed ones. */
        void showApkGroups(List<TrashGroup> groups, int installedCount, int uninstallCount);

        void hideLoading();

        /** The groups changed (files deleted). */
        void updateGroups(List<TrashGroup> groups);

        /** Bytes now chosen for deletion. */
        void updateSelectedSize(long selectedSize);
    }
}
