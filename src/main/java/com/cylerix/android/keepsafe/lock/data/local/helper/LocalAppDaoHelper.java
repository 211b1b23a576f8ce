/*
 * Keeps the LocalApp table in step with the installed apps and answers lock-state queries over it
 * through the shared DaoManager greenDAO session. saveInstalledApps turns ResolveInfo entries into
 * LocalApp rows, fills them from the PackageManager, filters them through DataUtil and writes them
 * in one transaction. Rows are never removed: markDeleted only sets IsDelete, and every query in
 * this class filters on IsDelete false. Lock checks use either the fixed IsLocked column or the
 * slot column that getLockedProperty picks from the static Constants.lockIndex, so the results of
 * the slot-based methods change when that index changes.
 */
package com.cylerix.android.keepsafe.lock.data.local.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.cylerix.android.keepsafe.constants.Constants;
import com.cylerix.android.keepsafe.data.local.LocalAppDao;
import com.cylerix.android.keepsafe.data.local.helper.DaoManager;
import com.cylerix.android.keepsafe.lock.command.RefreshHomeCommand;
import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.cylerix.android.keepsafe.lock.util.DataUtil;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.utils.ConvertUtils;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.ObjectUtils;
import com.skyunion.android.base.utils.SPHelper;
import com.skyunion.android.base.utils.Trace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class LocalAppDaoHelper {

    private DaoManager daoManager;
    /**
     * Only saveInstalledApps uses this, to read labels, icons, system flags and install times.
     */
    private PackageManager packageManager;

    /**
     * A null context falls back to the BaseApp application context. The recommendList field
     * initializer also uses BaseApp, so BaseApp must be ready even when a context is passed.
     */
    public LocalAppDaoHelper(Context context) {

        if (context == null) {
            context = BaseApp.getInstance().getContext();
        }
        daoManager = DaoManager.getInstance();
        packageManager = context.getPackageManager();
    }

    public LocalAppDaoHelper() {
        this.daoManager = DaoManager.getInstance();
        packageManager = BaseApp.getInstance().getContext().getPackageManager();
    }

    /**
     * greenDAO's insertOrReplace returns the row id, and -1 is treated as failure. The entity's
     * toString is written to the debug trace either way.
     */
    public boolean saveApp(LocalApp localApp) {
        boolean res = false;
        long result = daoManager.getDaoSession().getLocalAppDao().insertOrReplace(localApp);
        if (result != -1)
            res = true;
        else
            res = false;

        Trace.debug("insert localApp :" + res + "-->" + localApp.toString());
        return res;
    }

    /**
     * Each app is inserted through the session rather than the typed DAO, all inside one
     * transaction. The method returns true whenever runInTx returns; an exception from inside it
     * reaches the caller instead of producing false.
     */
    public boolean saveAppList(final List<LocalApp> apps) {
        boolean res;
        daoManager.getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (LocalApp app : apps) {
                    daoManager.getDaoSession().insertOrReplace(app);
                }
            }
        });
        res = true;
        return res;
    }

    /**
     * Batch update in one transaction through the typed DAO. Unlike updateApp, exceptions are not
     * caught here.
     */
    public void updateAppList(final List<LocalApp> apps) {
        daoManager.getDaoSession().getLocalAppDao().updateInTx(apps);
    }

    /**
     * Turns any exception from the session update into a false return plus a log line tagged
     * PACKAGE_ADDED, so callers such as markDeleted can count failures without try blocks.
     */
    public boolean updateApp(LocalApp localApp) {
        boolean res = false;
        try {
            daoManager.getDaoSession().update(localApp);
            res = true;
        } catch (Exception e) {
            e.printStackTrace();
            L.debug("PACKAGE_ADDED error: " + e.getMessage());
        }
        return res;
    }

    /**
     * Rows are flagged, not removed. False comes from a failed updateApp or from exceptions in
     * this loop, such as a null list or a null element.
     */
    public boolean markDeleted(List<LocalApp> localApps) {
        boolean result = true;
        try {
            for (LocalApp localApp : localApps) {
                // The flag is set on the caller's object before the write, so the object stays
                // marked even if the update fails.
                localApp.setDelete(true);
                if (!updateApp(localApp)) {
                    result = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public List<LocalApp> getAllApps() {
        List<LocalApp> apps = daoManager.getDaoSession()
                .queryBuilder(LocalApp.class)
                .where(LocalAppDao.Properties.IsDelete.eq(false))
                .list();
        return apps;
    }

    // lock flag column of the current lock slot
    private Property getLockedProperty() {
        Property property;
        // Constants.lockIndex is read again on every call. Values 1 to 10 map to IsLocked1 to
        // IsLocked10; 0 and any other value, negative or above 10, fall back to the base IsLocked
        // column. For example, lockIndex 3 selects IsLocked3 and 11 selects IsLocked.
        switch (Constants.lockIndex) {
            case 1:
                property = LocalAppDao.Properties.IsLocked1;
                break;
            case 2:
                property = LocalAppDao.Properties.IsLocked2;
                break;
            case 3:
                property = LocalAppDao.Properties.IsLocked3;
                break;

            case 4:
                property = LocalAppDao.Properties.IsLocked4;
                break;
            case 5:
                property = LocalAppDao.Properties.IsLocked5;
                break;
            case 6:
                property = LocalAppDao.Properties.IsLocked6;
                break;
            case 7:
                property = LocalAppDao.Properties.IsLocked7;

                break;
            case 8:
                property = LocalAppDao.Properties.IsLocked8;
                break;
            case 9:
                property = LocalAppDao.Properties.IsLocked9;
                break;
            case 10:
                property = LocalAppDao.Properties.IsLocked10;
                break;
            case 0:
            default:
                property = LocalAppDao.Properties.IsLocked;
                break;
        }
        return property;
    }

    /**
     * When several live rows share a package name, the lowest Id wins; returns null when none
     * match. Most per-package methods below build on this lookup.
     */
    public LocalApp findByPackageName(String pkg) {
        List<LocalApp> apps = daoManager.getDaoSession()
                .queryBuilder(LocalApp.class)
                .where(LocalAppDao.Properties.IsDelete.eq(false),
                        LocalAppDao.Properties.PackageName.eq((Object) pkg))
                .orderAsc(LocalAppDao.Properties.Id)
                .list();
        if (apps != null && apps.size() > 0) {
            return apps.get(0);
        } else {
            return null;
        }
    }

    /**
     * greenDAO's rx() runs the query on its default I/O scheduler, so this returns before the rows
     * are cleared. Each match loses IsSetUnLock in clearSetUnLock, and errors go to ignoreError.
     */
    public void clearAllSetUnLock() {
        daoManager.getDaoSession().queryBuilder(LocalApp.class)
                .where(LocalAppDao.Properties.IsDelete.eq(false),
                        LocalAppDao.Properties.IsSetUnLock.eq(true))
                .orderAsc(LocalAppDao.Properties.Id)
                .rx()
                .list()
                .subscribe(list -> clearSetUnLock(list), e -> ignoreError(e));
    }

    /**
     * Each row is written separately through updateApp, so a failed write does not stop the rest.
     */
    private void clearSetUnLock(List<LocalApp> apps) {
        if (apps.size() > 0) {
            for (LocalApp localApp : apps) {
                localApp.setIsSetUnLock(false);
                updateApp(localApp);
            }
        }
    }

    /**
     * Error callback for clearAllSetUnLock; failures are dropped without any logging.
     */
    private static void ignoreError(Throwable e) {
    }

    /**
     * Builds one LocalApp per entry, keyed by activityInfo.packageName. Entries are only collected
     * here; nothing is written until filterApps and saveAppList run at the end.
     */
    public void saveInstalledApps(List<ResolveInfo> installedApps) {
        List<LocalApp> apps = new ArrayList<>();
        for (ResolveInfo resolveInfo : installedApps) {
            String packageName = resolveInfo.activityInfo.packageName;
            boolean isRecommended = isRecommendedPkg(resolveInfo.activityInfo.packageName);
            LocalApp localApp = new LocalApp(resolveInfo.activityInfo.packageName);
            String appName = null;
            Drawable appIcon = null;
            ApplicationInfo applicationInfo = null;
            // If a PackageManager lookup throws, appName, appIcon and applicationInfo stay null.
            // The app is still kept, and without info it counts as a non-system app unless it is
            // com.android.vending.
            try {
                //根据包名从系统服务中获取到applicationInfo
                applicationInfo = packageManager.getApplicationInfo(localApp.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
                //在info中，有应用的图标，名字等信息local可以从info取得并展示
                appName = packageManager.getApplicationLabel(applicationInfo).toString();
                appIcon = packageManager.getApplicationIcon(applicationInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            localApp.setIsRecommended(isRecommended);
            // Recommended apps start as notified and locked in slot 2 (IsLocked2), whatever the
            // current lockIndex is.
            if (isRecommended) {
                localApp.setNotified(true);
                localApp.setIsLocked2(true);
            }

            // The app's own package and com.google.android.googlequicksearchbox are skipped here
            // and never saved; the lookups above have already run for them.
            if (localApp.getPackageName().equals(BaseApp.getInstance().getContext().getPackageName())) {
                continue;
            }
            if (localApp.getPackageName().equals("com.google.android.googlequicksearchbox")) {
                continue;
            }
            if (localApp.getPackageName().equals("com.android.vending")) {
                localApp.setIsSysApp(true);
            }
            // This check runs after the com.android.vending case and sets isSysApp for every other
            // app; that one stays a system app.
            if (applicationInfo != null && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                localApp.setIsSysApp(true);
            } else if (!localApp.getPackageName().equals("com.android.vending")) {
                localApp.setIsSysApp(false);
            }
            localApp.setPackageName(packageName);
            localApp.setAppName(appName);
            // The icon is stored in the row as PNG-compressed bytes.
            localApp.setAppIcon(ConvertUtils.drawableToBytes(appIcon, Bitmap.CompressFormat.PNG));
            // Every scanned app starts with IsSetUnLock false.
            localApp.setIsSetUnLock(false);
            try {
                // firstInstallTime becomes CreateTime, which getAppsOrdered sorts on. If this
                // lookup throws, CreateTime keeps whatever the LocalApp constructor set;
                // countUnknownCreateTime counts rows where it is 0.
                PackageInfo pkgInfo = packageManager.getPackageInfo(packageName, 0);
                localApp.setCreateTime(pkgInfo.firstInstallTime);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            apps.add(localApp);
        }
        // DataUtil.filterApps decides the final set, and saveAppList writes all of it in one
        // transaction.
        List<LocalApp> filtered = DataUtil.filterApps(apps);
        saveAppList(filtered);
    }

    /**
     * Loaded once per helper from the home_recommend_list string-array resource through the
     * BaseApp context. isRecommendedPkg and markNotified both read it.
     */
    List<String> recommendList = Arrays.asList(BaseApp.getInstance().getContext().getResources().getStringArray(R.array.home_recommend_list));

    /**
     * Exact match by String.equals, so case and full package name must agree. Matches are logged
     * at debug, and both branches return the same contains result.
     */
    public boolean isRecommendedPkg(String pkg) {
        boolean contains = recommendList.contains(pkg);
        if (contains) {
            L.debug("local pkg : " + pkg);
            return true;
        }
        return contains;
    }

    /**
     * Sets Notified on each recommended package that has a live row and skips the rest. Every
     * package costs one lookup query and one separate update.
     */
    public void markNotified() {
        for (String pkg : recommendList) {
            LocalApp app = findByPackageName(pkg);
            if (ObjectUtils.isNotEmpty(app)) {
                app.setNotified(true);
                updateApp(app);
            }
        }
    }

    /**
     * Returns false both when no live row exists and when the row's flag is unset.
     */
    public boolean isSetUnLockPkg(String pkg) {
        LocalApp localApp = findByPackageName(pkg);
        if (localApp == null) {
            return false;
        } else {
            return localApp.isSetUnLock();
        }
    }

    /**
     * Does nothing when the package has no live row.
     */
    public void setUnLockByPkg(String pkg, boolean unLock) {
        LocalApp app = findByPackageName(pkg);
        if (ObjectUtils.isNotEmpty(app)) {
            app.setIsSetUnLock(unLock);
            updateApp(app);
        }
    }

    /**
     * Reads the base IsLocked column, not the slot column from getLockedProperty; isPkgLocked is
     * the slot-based check.
     */
    public boolean isLockedPkg(String pkg) {
        LocalApp localApp = findByPackageName(pkg);
        if (localApp == null) {
            return false;
        } else {
            return localApp.getIsLocked();
        }
    }

    /**
     * Recommended live apps not locked in the base IsLocked column, sorted by app name ascending.
     */
    public List<LocalApp> getRecommendedUnlocked() {
        List<LocalApp> apps = daoManager.getDaoSession()
                .queryBuilder(LocalApp.class)
                .where(LocalAppDao.Properties.IsDelete.eq(false),
                        LocalAppDao.Properties.IsRecommended.eq(true),
                        LocalAppDao.Properties.IsLocked.eq(false))
                .orderAsc(LocalAppDao.Properties.AppName)
                .list();
        return apps;
    }

    /**
     * Base IsLocked column only, ordered by Id ascending.
     */
    public List<LocalApp> getLockedApps() {
        List<LocalApp> apps = daoManager.getDaoSession()
                .queryBuilder(LocalApp.class)
                .where(LocalAppDao.Properties.IsDelete.eq(false),
                        LocalAppDao.Properties.IsLocked.eq(true))
                .orderAsc(LocalAppDao.Properties.Id)
                .list();
        return apps;
    }

    /**
     * pkgName goes into a LIKE pattern as a substring, so "camera" matches com.android.camera2,
     * and any % or _ inside pkgName act as wildcards. The second where is combined with the first
     * by AND.
     */
    public List<LocalApp> getSysAppsByPkg(String pkgName) {
        List<LocalApp> apps = daoManager.getDaoSession()
                .queryBuilder(LocalApp.class)
                .where(LocalAppDao.Properties.IsDelete.eq(false), LocalAppDao.Properties.IsSysApp.eq(true))
                .where(LocalAppDao.Properties.PackageName.like("%" + pkgName + "%"))
                .orderAsc(LocalAppDao.Properties.Id)
                .list();
        return apps;
    }

    /**
     * Live system apps whose package name contains pkg1 or pkg2. The empty WhereCondition array
     * fills the varargs parameter of whereOr and adds no further conditions.
     */
    public List<LocalApp> getSysAppsMatchingEither(String pkg1, String pkg2) {
        List<LocalApp> apps = daoManager.getDaoSession()
                .queryBuilder(LocalApp.class)
                .where(LocalAppDao.Properties.IsDelete.eq(false), LocalAppDao.Properties.IsSysApp.eq(true))
                .whereOr(LocalAppDao.Properties.PackageName.like("%" + pkg1 + "%"),
                        LocalAppDao.Properties.PackageName.like("%" + pkg2 + "%"), new WhereCondition[0])
                .orderAsc(LocalAppDao.Properties.Id)
                .list();
        return apps;
    }

    /**
     * Precondition: pkg must have a live row. Otherwise findByPackageName returns null and the
     * next line throws NullPointerException.
     */
    public void setLeftTime(String pkg, long leftTime) {
        LocalApp app = findByPackageName(pkg);
        app.setLeftTime(leftTime);
        updateApp(app);
    }

    /**
     * -1 means there is no live row; otherwise the stored value is returned unchanged.
     */
    public long getLeftTime(String pkg) {
        LocalApp app = findByPackageName(pkg);
        if (app == null) {
            return -1;
        }
        return app.getLeftTime();
    }

    // number of apps locked in the current lock slot
    public int countLockedSlots() {
        List<LocalApp> apps = daoManager.getDaoSession()
                .queryBuilder(LocalApp.class)
                .where(LocalAppDao.Properties.IsDelete.eq(false),
                        getLockedProperty().eq(true))
                .list();
        // Loads every matching row just to count them, whereas hasLockedSlots uses a COUNT query.
        return apps.size();
    }

    // number of apps with the IsLocked flag set
    public int countLocked() {
        List<LocalApp> apps = daoManager.getDaoSession()
                .queryBuilder(LocalApp.class)
                .where(LocalAppDao.Properties.IsDelete.eq(false),
                        LocalAppDao.Properties.IsLocked.eq(true))
                .list();
        return apps.size();
    }

    /**
     * The sort keys apply in order, all descending: recommended first, then social apps, then the
     * latest CreateTime. For example, two non-recommended social apps are ordered by newer install
     * first.
     */
    public List<LocalApp> getAppsOrdered() {
        List<LocalApp> apps = daoManager.getDaoSession()
                .queryBuilder(LocalApp.class)
                .where(LocalAppDao.Properties.IsDelete.eq(false))
                .orderDesc(LocalAppDao.Properties.IsRecommended, LocalAppDao.Properties.IsSocialApp, LocalAppDao.Properties.CreateTime)
                .list();
        return apps;
    }

    /**
     * Returns null, not an empty list, when the manager or session is missing, so callers must
     * handle both.
     */
    public List<LocalApp> getSelectedApps() {
        if (daoManager == null || daoManager.getDaoSession() == null) {
            return null;
        }
        List<LocalApp> apps = daoManager.getDaoSession()
                .queryBuilder(LocalApp.class)
                .where(LocalAppDao.Properties.IsDelete.eq(false),
                        LocalAppDao.Properties.Selected.eq(true))
                .list();
        return apps;
    }

    /**
     * Any Throwable, including a query failure, gives false, so a database error looks the same as
     * having no apps locked in this slot.
     */
    public boolean hasLockedSlots() {
        try {
            QueryBuilder<LocalApp> query = daoManager.getDaoSession().queryBuilder(LocalApp.class)
                    .where(LocalAppDao.Properties.IsDelete.eq(false),
                            getLockedProperty().eq(true));
            long cnt = query.count();
            return cnt > 0;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    /**
     * Slot-aware counterpart of isLockedPkg: it counts live rows for pkg in the current slot
     * column. Unlike hasLockedSlots, errors propagate to the caller.
     */
    public boolean isPkgLocked(String pkg) {
        QueryBuilder<LocalApp> query = daoManager.getDaoSession().queryBuilder(LocalApp.class)
                .where(LocalAppDao.Properties.IsDelete.eq(false),
                        LocalAppDao.Properties.PackageName.eq((Object) pkg),
                        getLockedProperty().eq(true));
        long cnt = query.count();
        return cnt > 0;
    }

    /**
     * True when at least one recommended live app is locked in the current slot.
     */
    public boolean hasRecommendedLocked() {
        List<LocalApp> apps = daoManager.getDaoSession().queryBuilder(LocalApp.class)
                .where(LocalAppDao.Properties.IsDelete.eq(false),
                        LocalAppDao.Properties.IsRecommended.eq(true),
                        getLockedProperty().eq(true))
                .list();
        if (apps != null && apps.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Apps that are neither locked nor recommended.
     * @return 列表
     */
    public List<LocalApp> getUnlockedNonRecommended() {
        // Here, locked means the base IsLocked column. Results are sorted by app name ascending.
        List<LocalApp> apps = daoManager.getDaoSession()
                .queryBuilder(LocalApp.class)
                .where(LocalAppDao.Properties.IsDelete.eq(false), LocalAppDao.Properties.IsLocked.eq(false),
                        LocalAppDao.Properties.IsRecommended.eq(false))
                .orderAsc(LocalAppDao.Properties.AppName)
                .list();
        return apps;
    }

    /**
     * Errors come back as 0, the same as having no matching rows.
     */
    public long countShowSys() {
        try {
            QueryBuilder<LocalApp> query = daoManager.getDaoSession().queryBuilder(LocalApp.class)
                    .where(LocalAppDao.Properties.IsDelete.eq(false),
                            LocalAppDao.Properties.IsShowSys.eq(true)
                    );
            return query.count();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Counts live rows whose CreateTime equals 0.
     */
    public long countUnknownCreateTime() {
        return daoManager.getDaoSession().queryBuilder(LocalApp.class)
                .where(LocalAppDao.Properties.IsDelete.eq(false),
                        LocalAppDao.Properties.CreateTime.eq(Integer.valueOf(0)))
                .count();
    }

    /**
     * Takes the apps locked in the current slot, highest LockedOrder first. Because it goes
     * through rx(), the work in onLockedListLoaded finishes after this method returns.
     */
    public void saveLockedList() {
        daoManager.getDaoSession().queryBuilder(LocalApp.class)
                .where(LocalAppDao.Properties.IsDelete.eq(false),
                        getLockedProperty().eq(true))
                .orderDesc(LocalAppDao.Properties.LockedOrder)
                .rx()
                .list()
                .subscribe(list -> onLockedListLoaded(list), e -> logSaveError(e));
    }

    /**
     * The list goes to SPHelper under save_locked_list before any row is changed. Each row then
     * gets setLocked(true) and setIsLocked(false), two separate fields, and is written one at a
     * time. RefreshHomeCommand is posted even if some of those updates failed.
     */
    private void onLockedListLoaded(Object list) {
        List<LocalApp> apps = (List<LocalApp>) list;
        // Logs which thread the rx callback runs on.
        L.debug("SaveApp CurrentThread >>> " + Thread.currentThread().getName());
        SPHelper.getInstance().putObject("save_locked_list", apps);

        for (LocalApp localApp : apps) {
            localApp.setLocked(true);
            localApp.setIsLocked(false);
            updateApp(localApp);
        }

        RxBus.getInstance().post(new RefreshHomeCommand());

    }

    /**
     * Logs the error at debug level only; there is no retry, and RefreshHomeCommand is not posted.
     */
    private static void logSaveError(Throwable t) {
        String msg = t.toString();
        L.debug("SaveApp error : " + msg);
    }

}
