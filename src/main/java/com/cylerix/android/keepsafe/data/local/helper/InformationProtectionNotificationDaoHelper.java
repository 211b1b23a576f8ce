/*
 * Stores and reads protected-notification records through the shared greenDAO session from
 * DaoManager. Each record carries an IsOld flag that splits rows into new (false) and old (true).
 * Callers insert records, count or list them, mark them all old through setUpMsgIsOld, and delete
 * them. The single and list deletions also remove the icon file whose path a record holds before
 * they remove the row. The grouped views run raw SQL to get package names, then load one record
 * per package through queryNoteByPkg.
 */
package com.cylerix.android.keepsafe.data.local.helper;

import android.database.Cursor;
import android.text.TextUtils;

import com.cylerix.android.keepsafe.data.local.InformationProtectionNotificationDao;
import com.cylerix.android.keepsafe.data.model.InformationProtectionNotification;
import com.skyunion.android.base.utils.L;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InformationProtectionNotificationDaoHelper {
    /**
     * Singleton manager fetched once in the constructor; every query goes through its current
     * DaoSession.
     */
    private DaoManager daoManager;

    public InformationProtectionNotificationDaoHelper() {
        daoManager = DaoManager.getInstance();
    }

    /**
     * greenDAO's insert returns the new row ID, and a result of -1 is reported as false.
     */
    public boolean insertLocalApp(InformationProtectionNotification notification) {
        long res = daoManager.getDaoSession().getInformationProtectionNotificationDao().insert(notification);
        return res != -1;
    }

    /**
     * Counts rows still flagged new (IsOld false); hasNewMsg asks the same question as a boolean.
     */
    public long queryNewCount() {
        return daoManager.getDaoSession().queryBuilder(InformationProtectionNotification.class).where(InformationProtectionNotificationDao.Properties.IsOld.eq(false)).count();
    }

    public long queryCount() {
        return daoManager.getDaoSession().queryBuilder(InformationProtectionNotification.class).count();
    }

    public List<InformationProtectionNotification> queryAllNote() {
        // Ordered newest first by Id, so the most recently inserted record leads the list.
        return daoManager.getDaoSession().queryBuilder(InformationProtectionNotification.class).orderDesc(InformationProtectionNotificationDao.Properties.Id).list();
    }

    public void clearAllNote() {
        // Runs deleteAll in one transaction; unlike delete and deleteOneById, it leaves the icon
        // files on disk.
        daoManager.getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                daoManager.getDaoSession().deleteAll(InformationProtectionNotification.class);
            }
        });
    }

    public boolean delete(List<InformationProtectionNotification> list) {
        // Null or empty input touches nothing and still returns true.
        if (list == null || list.isEmpty()) {
            return true;
        }
        for (InformationProtectionNotification notification : list) {
            if (!TextUtils.isEmpty(notification.getIcon())) {
                File file = new File(notification.getIcon());
                try {
                    // File.delete reports a missing file by returning false, which is ignored
                    // here, so the row is removed whether or not its icon existed.
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Rows are removed in one transaction after all icon deletions, and the method returns
        // true whenever it reaches this point.
        daoManager.getDaoSession().getInformationProtectionNotificationDao().deleteInTx(list);
        return true;
    }

    public InformationProtectionNotification queryNewInfo(boolean is_new) {
        // Matches IsOld against the argument and takes the highest Id, so passing true yields the
        // latest old record and false the latest new one; the result is null when no row matches.
        List<InformationProtectionNotification> list = daoManager.getDaoSession()
                .queryBuilder(InformationProtectionNotification.class)
                .where(InformationProtectionNotificationDao.Properties.IsOld.eq(is_new))
                .orderDesc(InformationProtectionNotificationDao.Properties.Id).limit(1).list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }

        return null;
    }

    public boolean deleteOneById(Long id) {
        // Only the first matching row is handled; false means no row had this Id.
        List<InformationProtectionNotification> list = daoManager.getDaoSession().queryBuilder(InformationProtectionNotification.class).where(InformationProtectionNotificationDao.Properties.Id.eq(id)).list();
        if (list != null && list.size() > 0) {
            InformationProtectionNotification notification = list.get(0);
            if (!TextUtils.isEmpty(notification.getIcon())) {
                File file = new File(notification.getIcon());
                try {
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            daoManager.getDaoSession().delete(notification);
            return true;
        }
        return false;
    }

    /**
     * Distinct package names of old rows, with the boolean stored as 1, ordered by Time
     * descending.
     */
    private final static String SQL_DISTINCT = "SELECT DISTINCT " + InformationProtectionNotificationDao.Properties.PackageName.columnName
            + " FROM INFORMATION_PROTECTION_NOTIFICATION"
            + " WHERE " + InformationProtectionNotificationDao.Properties.IsOld.columnName + " = " + 1
            + " ORDER BY " + InformationProtectionNotificationDao.Properties.Time.columnName + " DESC";
    /**
     * Package names of new rows, one per package through GROUP BY, ordered by each package's
     * newest Time; for example, package A with times 5 and 9 and package B with time 7 give A,
     * then B.
     */
    private final static String SQL_DISTINCT_NEWS = "SELECT " + InformationProtectionNotificationDao.Properties.PackageName.columnName
            + " FROM INFORMATION_PROTECTION_NOTIFICATION"
            + " WHERE " + InformationProtectionNotificationDao.Properties.IsOld.columnName + " = " + 0
            + " GROUP BY " + InformationProtectionNotificationDao.Properties.PackageName.columnName
            + " ORDER BY MAX(" + InformationProtectionNotificationDao.Properties.Time.columnName + ") DESC";


    public List<InformationProtectionNotification> distinctList() {
        ArrayList<String> pgkList = new ArrayList<>();
        ArrayList<InformationProtectionNotification> list = new ArrayList<>();
        // Errors from rawQuery propagate to the caller here; the finally block only closes the
        // cursor once it exists.
        Cursor c = daoManager.getDaoSession().getDatabase().rawQuery(SQL_DISTINCT, null);
        try {
            if (c.moveToFirst()) {
                do {
                    pgkList.add(c.getString(0));
                    L.debug("note distinct >>> " + c.getString(0));
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }
        // Each old package is expanded into one record by a second query per package, so the cost
        // grows with the number of packages; an entry is null only if that package had no old row
        // at lookup time.
        for (String s : pgkList) {
            list.add(queryNoteByPkg(s, true));
        }
        return list;
    }

    public List<String> distinctNewsPkg() {
        ArrayList<String> pgkList = new ArrayList<>();
        Cursor c = null;
        try {
            // Opened inside the try, so any query or read failure is logged and the names read so
            // far, possibly none, are returned.
            c = daoManager.getDaoSession().getDatabase().rawQuery(SQL_DISTINCT_NEWS, null);
            if (c.moveToFirst()) {
                do {
                    String pkg = c.getString(0);
                    pgkList.add(pkg);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return pgkList;
    }

    public List<InformationProtectionNotification> distinctNews() {
        ArrayList<String> pgkList = new ArrayList<>();
        ArrayList<InformationProtectionNotification> list = new ArrayList<>();
        // Same names as distinctNewsPkg, but each is turned into a new record, and failures of the
        // raw query are not caught here.
        Cursor c = daoManager.getDaoSession().getDatabase().rawQuery(SQL_DISTINCT_NEWS, null);
        try {
            if (c.moveToFirst()) {
                do {
                    pgkList.add(c.getString(0));
                    L.debug("note distinct >>> " + c.getString(0));
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }
        for (String s : pgkList) {
            list.add(queryNoteByPkg(s, false));
        }
        L.debug("note distinct infos.size >>> " + list.size());
        return list;
    }

    private InformationProtectionNotification queryNoteByPkg(String pkg, boolean is_old) {
        // The query has no order clause, so which matching row comes first is left to the
        // database; the result is null when no row matches.
        List<InformationProtectionNotification> list = daoManager.getDaoSession().queryBuilder(InformationProtectionNotification.class)
                .where(InformationProtectionNotificationDao.Properties.PackageName.eq(pkg), InformationProtectionNotificationDao.Properties.IsOld.eq(is_old))
                .list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }


    /**
     * 根据包名查询通知的数量
     */
    public long queryNoteCountByPkg(String pkg) {
        // Counts both new and old rows for the package.
        return daoManager.getDaoSession().queryBuilder(InformationProtectionNotification.class)
                .where(InformationProtectionNotificationDao.Properties.PackageName.eq(pkg))
                .count();
    }

    /**
     * 根据包名、是否已读查询通知的数量
     */
    public long queryNoteCountByPkg(String pkg, boolean is_old) {
        return daoManager.getDaoSession().queryBuilder(InformationProtectionNotification.class)
                .where(InformationProtectionNotificationDao.Properties.PackageName.eq(pkg),
                        InformationProtectionNotificationDao.Properties.IsOld.eq(is_old))
                .count();
    }


    public List<InformationProtectionNotification> queryNotesByPkg(String pkg, boolean is_old) {
        // Ordered newest first by Time, unlike the Id ordering used by queryAllNote.
        return daoManager.getDaoSession().queryBuilder(InformationProtectionNotification.class)
                .where(InformationProtectionNotificationDao.Properties.PackageName.eq(pkg),
                        InformationProtectionNotificationDao.Properties.IsOld.eq(is_old))
                .orderDesc(InformationProtectionNotificationDao.Properties.Time)
                .list();
    }


    public void setUpMsgIsOld() {
        // The rx() list arrives through the subscription, so rows may be updated after this method
        // returns; each row is marked old and written back by its own update call rather than in
        // one transaction, and errors are only logged.
        daoManager.getDaoSession().queryBuilder(InformationProtectionNotification.class).rx().list()
                .subscribe(list -> {
                    for (InformationProtectionNotification notification : list) {
                        notification.setIsOld(true);
                        updateInformationProtectionNotification(notification);
                    }

                },
                e -> {
                    L.debug("setUpMsgIsOld error >>> " + e.toString());
                });
    }

    private void updateInformationProtectionNotification(InformationProtectionNotification info) {
        daoManager.getDaoSession().getInformationProtectionNotificationDao().update(info);
    }

    public boolean hasNewMsg() {
        return daoManager.getDaoSession().queryBuilder(InformationProtectionNotification.class)
                .where(InformationProtectionNotificationDao.Properties.IsOld.eq(false))
                .count() > 0;
    }

    public boolean hasMsg() {
        // True as soon as any row exists, new or old.
        return daoManager.getDaoSession().queryBuilder(InformationProtectionNotification.class)
                .count() > 0;
    }


}
