/*
 * Loads the ordered app list, preselects each app whose recommended flag is set and passes a
 * non-empty list to the view; lockApps and saveApps write chosen apps back through the same DAO
 * helper.
 */
package com.cylerix.android.keepsafe.lock.ui.guide;

import android.content.Context;

import com.cylerix.android.keepsafe.lock.data.local.helper.LocalAppDaoHelper;
import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.BasePresenter;

import java.util.List;

public class LockGuidePersenter extends BasePresenter<LockGuideView> {
    private LocalAppDaoHelper daoHelper;

    public LockGuidePersenter(Context appContext, LockGuideView view) {
        super(appContext, view);
    }

    public void loadApps() {
        // The helper is created only here, so lockApps and saveApps do nothing until loadApps has
        // run.
        daoHelper = new LocalAppDaoHelper(BaseApp.getInstance().getContext());
        List<LocalApp> data = daoHelper.getAppsOrdered();
        //根据推荐状态给列表项选定状态赋值
        for (LocalApp localApp : data) {
            localApp.setSelected(localApp.getIsRecommended());
        }
        if (data != null && data.size() > 0) {
            viewRef.get().showApps(data);
        }
    }

    public void lockApps(final List<LocalApp> selectedApps) {
        if (daoHelper != null) {
            //根据推荐状态给列表项加锁状态赋值
            for (LocalApp localApp : selectedApps) {
                // Each app is flagged locked before the shared save path stores the list.
                localApp.setIsLocked(true);
            }
            saveApps(selectedApps);

        }
    }

    public void saveApps( final List<LocalApp> selectedApps) {
        if (daoHelper != null) {
            daoHelper.updateAppList(selectedApps);
        }
    }
}
