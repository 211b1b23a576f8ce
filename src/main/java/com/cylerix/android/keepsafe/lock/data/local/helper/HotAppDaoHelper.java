/*
 * Wraps greenDAO access to the HotApp table through the shared DaoManager session. addPackages
 * replaces the whole table with new entries whose unlocked flag is false. unlockHotApps then
 * copies unlocked flags from objects the caller supplies onto the stored rows, using findByPkgName
 * to look each one up by package name. Each call fetches the DAO from DaoManager again instead of
 * keeping it in a field.
 */
package com.cylerix.android.keepsafe.lock.data.local.helper;

import com.cylerix.android.keepsafe.data.local.HotAppDao;
import com.cylerix.android.keepsafe.data.local.helper.DaoManager;
import com.cylerix.android.keepsafe.lock.data.model.HotApp;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public class HotAppDaoHelper {

    private DaoManager daoManager;

    {
        daoManager = DaoManager.getInstance();
    }

    private HotAppDao getHotAppDao() {
        return daoManager.getDaoSession().getHotAppDao();
    }

    /**
     * The entities are built before the transaction starts. Inside runInTx, the delete of all rows
     * and the batch insert run together, so an exception thrown in there leaves the previous rows
     * in place.
     */
    public void addPackages(List<String> pkgNames) {
        final List<HotApp> apps = new ArrayList<>();
        for (String pkg : pkgNames) {
            HotApp hotApp = new HotApp();
            hotApp.setPkgName(pkg);
            hotApp.setUnlocked(false);
            apps.add(hotApp);
        }
        daoManager.getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                // clear the table before inserting the new list
                getHotAppDao().queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();
                getHotAppDao().insertOrReplaceInTx(apps);
            }
        });
    }

    /**
     * This only ever sets flags to true, never back to false. Entries that are null, not unlocked,
     * or have no stored row are skipped. Each match is updated on its own, outside any
     * transaction.
     */
    public void unlockHotApps(List<HotApp> apps) {
        if (apps == null || apps.isEmpty()) {
            return;
        }
        for (HotApp unlocked : apps) {
            if (unlocked != null && unlocked.isUnlocked()) {
                HotApp hot = findByPkgName(unlocked.getPkgName());
                if (hot != null) {
                    hot.setUnlocked(true);
                    getHotAppDao().update(hot);
                }
            }
        }
    }

    /**
     * Returns the first of possibly several rows with that package name, in query order, or null
     * when none match.
     */
    public HotApp findByPkgName(String pkgName) {
        WhereCondition condition = HotAppDao.Properties.PkgName.eq(pkgName);
        List<HotApp> hotApps = getHotAppDao().queryBuilder().where(condition).build().list();
        if (hotApps == null || hotApps.isEmpty()) {
            return null;
        }
        return hotApps.get(0);
    }

    public List<HotApp> getAll() {
        return getHotAppDao().queryBuilder().build().list();
    }

    public void update(HotApp hotApp) {
        getHotAppDao().update(hotApp);
    }

}
