package com.cylerix.android.keepsafe.data.local.helper;

import android.content.Context;

import com.cylerix.android.keepsafe.data.local.InformationProtectionAppDao;
import com.cylerix.android.keepsafe.data.model.InformationProtectionApp;

import java.util.List;

import rx.Observable;

/**
 * Apps chosen for information protection: their notifications are hidden and kept in the app.
 */
public class InformationProtectionAppDaoHelper {

    private final DaoManager daoManager;

    public InformationProtectionAppDaoHelper(Context context) {
        daoManager = DaoManager.getInstance();
        daoManager.init(context);
    }

    private InformationProtectionAppDao getDao() {
        return daoManager.getDaoSession().getInformationProtectionAppDao();
    }

    public List<InformationProtectionApp> loadAll() {
        return getDao().loadAll();
    }

    /** Adds the app; an app already chosen is replaced. */
    public void insert(InformationProtectionApp app) {
        getDao().insertOrReplace(app);
    }

    public void remove(String packageName) {
        getDao().queryBuilder().where(InformationProtectionAppDao.Properties.PackageName.eq(packageName))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        getDao().detachAll();
    }

    /** Emits the chosen apps once, read on greenDAO's io scheduler. */
    public Observable<List<InformationProtectionApp>> observableQueryNotifiedApp() {
        return getDao().queryBuilder().rx().list();
    }
}
