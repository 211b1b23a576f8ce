/*
 * Reads and writes LockFile rows through the DAO of the shared DaoManager session, so
 * DaoManager.init must have run first. A row with deleteTime 0 counts as live and is listed or
 * counted by type. Setting deleteTime puts it in a deleted state, where lastDay holds the days
 * left out of seven and refreshExpiredFiles recomputes it. Conditions passed together to where are
 * combined with AND, and the listings sort newest first.
 */
package com.cylerix.android.safebox.data.local.helper;

import com.cylerix.android.safebox.data.local.LockFileDao;
import com.cylerix.android.safebox.data.model.LockFile;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.TimeUtil;
import com.skyunion.android.base.utils.Trace;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.WhereCondition;

import rx.schedulers.Schedulers;

/**
 * 数据库本地数据操作类
 */
public class LockFileDaoHelper {
    /**
     * Holds only the singleton; the session is fetched again on each getDao call, so a session
     * reset by DaoManager.init is picked up.
     */
    private DaoManager daoManager;
    /**
     * Days a deleted row keeps; moveToRecycleBin starts lastDay here and updateRemainingDays
     * counts down from it.
     */
    private int defaultDays = 7;

    public LockFileDaoHelper() {
        daoManager = DaoManager.getInstance();
    }

    private LockFileDao getDao() {
        return daoManager.getDaoSession().getLockFileDao();
    }

    public void insertOrReplace(LockFile file) {
        // Replaces any row with the same key, so inserting one file twice updates it rather than
        // duplicating it.
        getDao().insertOrReplaceInTx(file);
    }

    public void deleteByPath(String path) {
        //移除记录
        WhereCondition newCondition = LockFileDao.Properties.newPathProperty.eq(path);
        WhereCondition oldCondition = LockFileDao.Properties.oldPathProperty.eq(path);
        // Matches either path column, so a row is removed whether path is its current or its
        // previous location; the delete runs as SQL without detaching cached entities from the
        // session.
        getDao().queryBuilder().whereOr(newCondition, oldCondition).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public int countByType(int type) {
        return (int) getDao().queryBuilder()
                .where(LockFileDao.Properties.typeProperty.eq(type),
                        LockFileDao.Properties.deleteTimeProperty.eq(0)
                )
                .count();
    }

    public int countRecycleBinFiles() {
        // Counts live rows whose type is none of 1, 2, 3 or 5, the same rows that
        // queryRecycleBinFiles lists.
        return (int) getDao().queryBuilder()
                .where(LockFileDao.Properties.typeProperty.notEq(1),
                        LockFileDao.Properties.typeProperty.notEq(2),
                        LockFileDao.Properties.typeProperty.notEq(3),
                        LockFileDao.Properties.typeProperty.notEq(5),
                        LockFileDao.Properties.deleteTimeProperty.eq(0)
                )
                .count();
    }

    public int countPendingFiles() {
        // Excludes only types 1 and 2, so it also counts types 3 and 5 on top of everything
        // countRecycleBinFiles counts.
        return (int) getDao().queryBuilder()
                .where(LockFileDao.Properties.typeProperty.notEq(1),
                        LockFileDao.Properties.typeProperty.notEq(2),
                        LockFileDao.Properties.deleteTimeProperty.eq(0)
                )
                .count();
    }

    public int countAll() {
        // Counts deleted rows as well as live ones.
        return (int) getDao().count();
    }

    public List<LockFile> getFilesByType(int type) {
        // Type 4 goes to the wider query, so asking for 4 returns every live row except types 1,
        // 2, 3 and 5, including rows of type 6.
        if (4 != type) {
            return queryFilesByType(type);
        } else {
            return queryRecycleBinFiles();
        }
    }

    public List<LockFile> queryFilesByType(int type) {
        Property property = LockFileDao.Properties.timeProperty;
        return getDao().queryBuilder()
                .where(LockFileDao.Properties.typeProperty.eq(type),
                        LockFileDao.Properties.deleteTimeProperty.eq(0)
                )
                .orderDesc(property).build().list();
    }

    public List<LockFile> queryRecycleBinFiles() {
        Property property = LockFileDao.Properties.timeProperty;
        return getDao().queryBuilder()
                .where(LockFileDao.Properties.typeProperty.notEq(1),
                        LockFileDao.Properties.typeProperty.notEq(2),
                        LockFileDao.Properties.typeProperty.notEq(3),
                        LockFileDao.Properties.typeProperty.notEq(5),
                        LockFileDao.Properties.deleteTimeProperty.eq(0)
                )
                .orderDesc(property).build().list();
    }

    public void updateAccessTime(List<LockFile> files) {
        for (LockFile file : files) {
            // Each file reads the clock on its own, so the times may differ slightly; the whole
            // list is then written in one transaction.
            file.setAccessTime(System.currentTimeMillis());
        }
        getDao().updateInTx(files);
    }

    /** Moves the files to the recycle bin: deleted now, kept there for the default days. */
    public void moveToRecycleBin(List<LockFile> files) {
        // One timestamp for the whole batch keeps deleteTime and accessTime equal across the files
        // moved together.
        long now = System.currentTimeMillis();
        for (LockFile file : files) {
            file.setDeleteTime(now);
            file.setLastDay(defaultDays);
            file.setAccessTime(now);
        }
        getDao().updateInTx(files);
    }

    public void refreshExpiredFiles(final long currentTime) {
        if (daoManager == null || daoManager.getDaoSession() == null)
            return;
        // Returns at once; the query for all deleted rows runs through greenDAO's rx wrapper and
        // its results are handled on the io scheduler, so lastDay may not be updated yet when this
        // method returns.
        getDao()
                .queryBuilder()
                .where(LockFileDao.Properties.deleteTimeProperty.notEq(0))
                .rx()
                .list()
                .observeOn(Schedulers.io())
                .subscribe((List<LockFile> files) -> {
                    updateRemainingDays(currentTime, files);
                }, error -> {
                    // A query error is only logged through Trace, and no row is changed.
                    logInitError(error);
                });
    }

    private void updateRemainingDays(long currentTime, List<LockFile> files) {
        for (LockFile file : files) {
            long differTime = currentTime - file.getDeleteTime();
            // If TimeUtil.toDays returns 3 the result is 7 - 3 = 4. It stays at zero once
            // toDays exceeds 7.
            int days = Math.max(0, defaultDays - TimeUtil.toDays(differTime));
            // Only rows whose count changed are written, each one in its own update.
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
        // Updates through the session, which picks the DAO from the entity's class.
        daoManager.getDaoSession().update(file);
    }

    public void deleteFile(LockFile file) {
        getDao().delete(file);
    }

    public List<LockFile> queryFilesByStatus(int status) {
        // Lists deleted rows whose lastDay equals the given value; for example, 0 lists rows whose
        // seven days have run out.
        return getDao().queryBuilder()
                .where(LockFileDao.Properties.deleteTimeProperty.notEq(0), LockFileDao.Properties.lastDayProperty.eq(status))
                .list();
    }

    public ArrayList<LockFile> queryDeletedFilesByType(int type) {
        // Type 7 selects deleted rows of types 3, 4, 5 and 6 together; the whereOr group is ANDed
        // with deleteTime not 0 and lastDay not 0, so rows whose days have run out are left out.
        if (type == 7) {
            List<LockFile> list = getDao().queryBuilder()
                    .where(LockFileDao.Properties.deleteTimeProperty.notEq(0), LockFileDao.Properties.lastDayProperty.notEq(0))
                    .whereOr(LockFileDao.Properties.typeProperty.eq(5),
                            LockFileDao.Properties.typeProperty.eq(4),
                            LockFileDao.Properties.typeProperty.eq(3),
                            LockFileDao.Properties.typeProperty.eq(6)
                    )
                    .orderDesc(LockFileDao.Properties.deleteTimeProperty).list();
            L.debug("Restore queryDeleteFileByType " + list.size());

            return (ArrayList<LockFile>) list;
        } else {
            // Other types match exactly, and deleted rows with lastDay 0 are excluded here as
            // well.
            return (ArrayList<LockFile>) getDao().queryBuilder()
                    .where(LockFileDao.Properties.deleteTimeProperty.notEq(0), LockFileDao.Properties.lastDayProperty.notEq(0)
                            , LockFileDao.Properties.typeProperty.eq(type))
                    .orderDesc(LockFileDao.Properties.deleteTimeProperty).list();
        }
    }

    public int countDeletedFilesByType(int type) {
        // Counts the same rows as the non-7 branch of queryDeletedFilesByType, so type 7 is not
        // expanded here; the ordering does not change the count.
        return (int) getDao().queryBuilder()
                .where(LockFileDao.Properties.deleteTimeProperty.notEq(0), LockFileDao.Properties.lastDayProperty.notEq(0)
                        , LockFileDao.Properties.typeProperty.eq(type))
                .orderDesc(LockFileDao.Properties.deleteTimeProperty).count();
    }
}
