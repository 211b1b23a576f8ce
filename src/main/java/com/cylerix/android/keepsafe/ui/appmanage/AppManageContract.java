package com.cylerix.android.keepsafe.ui.appmanage;

import com.cylerix.android.keepsafe.data.model.AppInfo;
import com.skyunion.android.base.IBaseLifecycleView;

import java.util.List;

/** What the app manager's presenter tells its screen. */
public interface AppManageContract {
    interface View extends IBaseLifecycleView {
        /**
         * The installed apps (null when the registry has none yet) and their total size;
         * create is true for a full load, hasUsage when last-use times are known.
         */
        void showAppList(List<? extends AppInfo> appInfos, long totalSize, boolean create, boolean hasUsage);

        /** An app's size became known (sizes arrive one by one on old systems). */
        void onAppSizeChanged(AppInfo appInfo, long totalSize);
    }
}
