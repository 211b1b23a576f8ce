package com.cylerix.android.safebox.data.local.helper;

import com.cylerix.android.safebox.data.local.LockFileDao;
import com.cylerix.android.safebox.data.model.LockFile;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.TimeUtil;
import com.skyunion.android.base.utils.Trace;

import java.util.List;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.WhereCondition;

import rx.schedulers.Schedulers;

/**
 * 数据库本地数据操作类
 */
public class LockFileDaoHelper {
    private DaoManager daoManager;
    /**
     * Days a deleted file is kept. The lastDay value is derived from it.
     */
    private int defaultDays = 7;

    public LockFileDaoHelper() {
        daoManager = DaoManager.getInstance();
    }

    private LockFileDao getDao() {
        return daoManager.getDaoSession().getLockFileDao();
    }

    public void insertOrReplace(LockFile file) {
        getDao().insertOrReplaceInTx(file);
    }

    public void deleteByPath(String path) {
        //移除记录
        WhereCondition newCondition = LockFileDao.Properties.newPathProperty.a(path);
        WhereCondition oldCondition = LockFileDao.Properties.oldPathProperty.a(path);
        getDao().queryBuilder().a(newCondition, oldCondition).b().b();
    }

    public int countByType(int type) {
        return (int) getDao().queryBuilder()
                .a(LockFileDao.Properties.typeProperty.a(type),
                        LockFileDao.Properties.deleteTimeProperty.a(0)
                )
                .g();
    }

    public int countRecycleBinFiles() {
        return (int) getDao().queryBuilder()
                .a(LockFileDao.Properties.typeProperty.b(1),
                        LockFileDao.Properties.typeProperty.b(2),
                        LockFileDao.Properties.typeProperty.b(3),
                        LockFileDao.Properties.typeProperty.b(5),
                        LockFileDao.Properties.deleteTimeProperty.a(0)
                )
                .g();
    }

    public int countPendingFiles() {
        return (int) getDao().queryBuilder()
                .a(LockFileDao.Properties.typeProperty.b(1),
                        LockFileDao.Properties.typeProperty.b(2),
                        LockFileDao.Properties.deleteTimeProperty.a(0)
                )
                .g();
    }

    public int countAll() {
        return (int) getDao().count();
    }

    public List<LockFile> getFilesByType(int type) {
        // Type 4 is served by the recycle-bin query instead of a type match.
        if (4 != type) {
            return queryFilesByType(type);
        } else {
            return queryRecycleBinFiles();
        }
    }

    public List<LockFile> queryFilesByType(int type) {
        Property property = LockFileDao.Properties.timeProperty;
        return getDao().queryBuilder()
                .a(LockFileDao.Properties.typeProperty.a(type),
                        LockFileDao.Properties.deleteTimeProperty.a(0)
                )
                .b(property).a().c();
    }

    public List<LockFile> queryRecycleBinFiles() {
        Property property = LockFileDao.Properties.timeProperty;
        return getDao().queryBuilder()
                .a(LockFileDao.Properties.typeProperty.b(1),
                        LockFileDao.Properties.typeProperty.b(2),
                        LockFileDao.Properties.typeProperty.b(3),
                        LockFileDao.Properties.typeProperty.b(5),
                        LockFileDao.Properties.deleteTimeProperty.a(0)
                )
                .b(property).a().c();
    }

    public void updateAccessTime(List<LockFile> files) {
        for (LockFile file : files) {
            // The time is read once per file, so values may differ slightly. All rows are written
            // in one transaction.
            file.setAccessTime(System.currentTimeMillis());
        }
        getDao().updateInTx(files);
    }

    public void refreshExpiredFiles(final long currentTime) {
        if (daoManager == null || daoManager.getDaoSession() == null)
            return;
        getDao()
                .queryBuilder()
                .a(LockFileDao.Properties.deleteTimeProperty.b(0))
                .e()
                .a()
                .a(Schedulers.b())
                .a((List<LockFile> files) -> {
                    updateRemainingDays(currentTime, files);
                }, error -> {
                    logInitError(error);
                });
    }

    private void updateRemainingDays(long currentTime, List<LockFile> files) {
        for (LockFile file : files) {
            long differTime = currentTime - file.getDeleteTime();
            // If TimeUtil.toDays returns 3 the result is 7 - 3 = 4. It can go below zero once
            // toDays exceeds 7.
            int days = defaultDays - TimeUtil.toDays(differTime);
            // Only rows whose value changed are written, one update per file.
            if (days != file.getLastDay()) {
                file.setLastDay(days);
                L.debug("RecycleBinData lastDay >>> " + days);
                updateFile(file);
            }
        }
    }

    private static void logInitError(Throwable error) {
        Trace.log("RecycleBinData init error >>> " + error.toString());
    }

    public void updateFile(LockFile file) {
        if (daoManager == null)
            return;
        // Goes through the session instead of getDao, but the target is the same entity.
        daoManager.getDaoSession().update(file);
    }

    public void deleteFile(LockFile file) {
        getDao().delete(file);
    }

    public List<LockFile> queryFilesByStatus(int status) {
        // status is compared with the stored lastDay value.
        return getDao().queryBuilder()
                .a(LockFileDao.Properties.deleteTimeProperty.b(0), LockFileDao.Properties.lastDayProperty.a(status))
                .d();
    }

    public List<LockFile> queryDeletedFilesByType(int type) {
        // Type 7 combines types 3, 4, 5 and 6 in one list.
        if (type == 7) {
            List<LockFile> list = getDao().queryBuilder()
                    .a(LockFileDao.Properties.deleteTimeProperty.b(0), LockFileDao.Properties.lastDayProperty.b(0))
                    .a(LockFileDao.Properties.typeProperty.a(5),
                            LockFileDao.Properties.typeProperty.a(4),
                            LockFileDao.Properties.typeProperty.a(3),
                            LockFileDao.Properties.typeProperty.a(6)
                    )
                    .b(LockFileDao.Properties.deleteTimeProperty).d();
            L.debug("Restore queryDeleteFileByType " + list.size());

            return list;
        } else {
            return getDao().queryBuilder()
                    .a(LockFileDao.Properties.deleteTimeProperty.b(0), LockFileDao.Properties.lastDayProperty.b(0)
                            , LockFileDao.Properties.typeProperty.a(type))
                    .b(LockFileDao.Properties.deleteTimeProperty).d();
        }
    }

    public int countDeletedFilesByType(int type) {
        return (int) getDao().queryBuilder()
                .a(LockFileDao.Properties.deleteTimeProperty.b(0), LockFileDao.Properties.lastDayProperty.b(0)
                        , LockFileDao.Properties.typeProperty.a(type))
                .b(LockFileDao.Properties.deleteTimeProperty).g();
    }
}
