/*
 * Wraps the greenDAO session from the DaoManager singleton to store and read captured notification
 * records. Each row has an IsOld flag: rows with it false count as new, and setUpMsgIsOld marks
 * every row old. insertFakeInfo writes one sample row and keeps its id in SPHelper under
 * "notification_fake_row_id". insertLocalApp deletes that sample before each real insert, so the
 * sample lasts only until the first real notification is stored. Grouped listings first read
 * package names with raw SQL, then fetch one row per package through queryNoteByPkg, and deletes
 * also remove the icon file each row points to.
 */
package com.cylerix.android.keepsafe.data.local.helper;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.cylerix.android.keepsafe.data.local.NotificationInfoDao;
import com.cylerix.android.keepsafe.data.model.NotificationInfo;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.SPHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class NotificationDaoHelper {

    /**
     * Each helper instance keeps its own reference to the shared singleton, and every method asks
     * it for the session at call time.
     */
    private DaoManager daoManager;

    /**
     * Selects package names that have at least one old row, without repeats, with an ordering
     * clause on Time; distinctList reads column 0 of each result row.
     */
    private static final String SQL_DISTINCT = "SELECT DISTINCT " +
            NotificationInfoDao.Properties.PackageName.columnName + " " +
            "FROM " +
            "NOTIFICATION_INFO " +
            "WHERE " +
            NotificationInfoDao.Properties.IsOld.columnName + " = 1" +
            " ORDER BY " + NotificationInfoDao.Properties.Time.columnName + " DESC";

    /**
     * Grouping by package gives one row per package with new rows, and ORDER BY MAX(time) DESC
     * puts first the package whose newest unread row is latest. For example, package A with times
     * 5 and 9 and package B with time 7 come out as A, B.
     */
    private static final String SQL_DISTINCT_NEWS = "SELECT " +
            NotificationInfoDao.Properties.PackageName.columnName + " " +
            "FROM " +
            "NOTIFICATION_INFO " +
            "WHERE " +
            NotificationInfoDao.Properties.IsOld.columnName + " = 0 " +
            "GROUP BY " + NotificationInfoDao.Properties.PackageName.columnName + " ORDER BY MAX(" +
            NotificationInfoDao.Properties.Time.columnName + ") DESC";

    public NotificationDaoHelper() {
        daoManager = DaoManager.getInstance();
    }

    /**
     * Returns false without touching the database when context is null. The returned id is saved
     * even when the insert gives -1, and in that case deleteFakeIfExsit later reads -1 and does
     * nothing.
     */
    public boolean insertFakeInfo(Context context) {
        if (null == context) return false;
        NotificationInfo notificationInfo = new NotificationInfo();
        notificationInfo.setPackageName("com.ikeepapps.android.novasecurity");
        notificationInfo.setAppName(context.getResources().getString(R.string.keep_safe_app_name));
        notificationInfo.setTitle(context.getResources().getString(com.android.skyunion.bonus.R.string.Notificationbarcleanup_BlockExample_Title));
        notificationInfo.setText(context.getResources().getString(com.android.skyunion.bonus.R.string.Notificationbarcleanup_BlockExample_Content));
        notificationInfo.setTime(System.currentTimeMillis());

        long id = insertLocalAppReturnId(notificationInfo);
        SPHelper.getInstance().putLong("notification_fake_row_id", id);
        return -1 == id ? false : true;
    }

    /**
     * Removes only the row whose id is stored under the key. The key is cleared before the delete,
     * so a failed delete is logged, returns false and is not retried. The entity built here
     * carries only the id, which greenDAO uses to delete by key.
     */
    public boolean deleteFakeIfExsit() {
        long id = SPHelper.getInstance().getLong("notification_fake_row_id", -1L);
        if (-1 != id) {
            SPHelper.getInstance().remove("notification_fake_row_id");
            NotificationInfo notificationInfo = new NotificationInfo();
            notificationInfo.setId(id);
            try {
                daoManager.getDaoSession().getNotificationInfoDao().delete(notificationInfo);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Clears any sample row first, then inserts; true means the insert did not return -1.
     */
    public boolean insertLocalApp(NotificationInfo note) {
        deleteFakeIfExsit();
        return daoManager.getDaoSession().getNotificationInfoDao().insert(note) == -1 ? false : true;
    }

    /**
     * Inserts without touching the sample row and hands back the id greenDAO returns.
     */
    public long insertLocalAppReturnId(NotificationInfo note) {
        return daoManager.getDaoSession().getNotificationInfoDao().insert(note);
    }

    /**
     * Counts rows with IsOld false; hasNewMsg runs the same filter reduced to a yes/no answer.
     */
    public long queryNewCount() {
        QueryBuilder<NotificationInfo> queryBuilder = daoManager.getDaoSession().queryBuilder(NotificationInfo.class);
        queryBuilder.where(NotificationInfoDao.Properties.IsOld.eq(false));
        return queryBuilder.count();
    }

    public long queryCount() {
        QueryBuilder<NotificationInfo> queryBuilder = daoManager.getDaoSession().queryBuilder(NotificationInfo.class);
        return queryBuilder.count();
    }

    /**
     * Returns all rows, lowest id first.
     */
    public List<NotificationInfo> queryAllNote() {
        QueryBuilder<NotificationInfo> queryBuilder = daoManager.getDaoSession().queryBuilder(NotificationInfo.class);
        return queryBuilder.orderAsc(NotificationInfoDao.Properties.Id).list();
    }

    /**
     * 清除所有通知并在事务中进行
     */
    public void clearAllNote() {
        // runInTx wraps the deleteAll in one transaction; unlike delete, this leaves the icon
        // files of the rows on disk.
        daoManager.getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                daoManager.getDaoSession().deleteAll(NotificationInfo.class);
            }
        });
    }

    /**
     * Removes each row's icon file first, then deletes all the rows in one transaction. Returns
     * false only for a null or empty list, so deleteByPackage gets false when nothing matched. An
     * exception while deleting a file is logged and does not stop the rows from being removed.
     */
    public boolean delete(List<NotificationInfo> infos) {
        if (infos == null || infos.isEmpty()) return false;
        for (NotificationInfo info : infos) {
            if (!TextUtils.isEmpty(info.getIcon())) {
                File file = new File(info.getIcon());
                try {
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        daoManager.getDaoSession().getNotificationInfoDao().deleteInTx(infos);
        return true;
    }

    /**
     * Returns the row with the highest id that has the given flag, meaning the latest inserted
     * one, or null when there is none.
     */
    public NotificationInfo queryNewInfo(boolean isOld) {
        QueryBuilder<NotificationInfo> qb = daoManager.getDaoSession().queryBuilder(NotificationInfo.class);
        List<NotificationInfo> list = qb.where(NotificationInfoDao.Properties.IsOld.eq(isOld)).orderDesc(NotificationInfoDao.Properties.Id).limit(1).list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Loads every row of the package so that delete can remove their icon files before the rows.
     */
    public boolean deleteByPackage(String pkg) {
        QueryBuilder<NotificationInfo> qb = daoManager.getDaoSession().queryBuilder(NotificationInfo.class);
        List<NotificationInfo> list = qb.where(NotificationInfoDao.Properties.PackageName.eq(pkg)).list();
        return delete(list);
    }

    /**
     * Looks the row up first so its icon path is known. Returns false when no row has that id, and
     * true after deleting the file, if there is one, and then the row.
     */
    public boolean deleteOneById(Long id) {
        boolean isDel = false;
        QueryBuilder<NotificationInfo> qb = daoManager.getDaoSession().queryBuilder(NotificationInfo.class);
        List<NotificationInfo> list = qb.where(NotificationInfoDao.Properties.Id.eq(id)).list();
        if (list != null && list.size() > 0) {
            NotificationInfo info = list.get(0);
            if (!TextUtils.isEmpty(info.getIcon())) {
                File file = new File(info.getIcon());
                try {
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            daoManager.getDaoSession().delete(info);
            isDel = true;
        }
        return isDel;
    }

    /**
     * @return 每个有旧通知的包名对应的一条旧通知
     */
    public List<NotificationInfo> distinctList() {
        List<String> strings = new ArrayList<>();
        ArrayList<NotificationInfo> infos = new ArrayList<>();
        // Collects all package names and closes the cursor before the per-package queries run, so
        // only one cursor is open at a time.
        Cursor cursor = daoManager.getDaoSession().getDatabase().rawQuery(SQL_DISTINCT, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    strings.add(cursor.getString(0));
                    L.debug("note distinct >>> " + cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        // Adds one entry per package name from queryNoteByPkg, keeping the order the SQL returned.
        for (String infoStr : strings) {
            NotificationInfo info = queryNoteByPkg(infoStr, true);
            infos.add(info);
        }
        return infos;
    }

    // 有新通知的包名,按最新通知时间倒序
    public List<String> distinctNewsPkg() {
        // Unlike distinctList and distinctNews, a query failure here is caught and logged, and the
        // names read so far are returned, possibly an empty list; the cursor is closed only if it
        // was opened.
        List<String> listPkg = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = daoManager.getDaoSession().getDatabase().rawQuery(SQL_DISTINCT_NEWS, null);
            if (cursor.moveToFirst()) {
                do {
                    String pkg = cursor.getString(0);
                    listPkg.add(pkg);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return listPkg;
    }

    /**
     * @return 每个有新通知的包名对应的一条新通知
     */
    public List<NotificationInfo> distinctNews() {
        List<String> strings = new ArrayList<>();
        ArrayList<NotificationInfo> infos = new ArrayList<>();
        // Follows the same two-step pattern as distinctList with IsOld false: names arrive
        // newest-first from SQL_DISTINCT_NEWS, and the result list keeps that order.
        Cursor cursor = daoManager.getDaoSession().getDatabase().rawQuery(SQL_DISTINCT_NEWS, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    strings.add(cursor.getString(0));
                    L.debug("note distinct >>> " + cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        for (String infoStr : strings) {
            NotificationInfo info = queryNoteByPkg(infoStr, false);
            infos.add(info);
        }
        L.debug("note distinct infos.size >>> " + infos.size());
        return infos;
    }

    /**
     * Returns the first row greenDAO yields for the package and flag, or null when none match; the
     * query sets no ordering, and the grouped listings add this result as is.
     */
    private NotificationInfo queryNoteByPkg(String pkg, boolean isOld) {
        QueryBuilder<NotificationInfo> qb = daoManager.getDaoSession().queryBuilder(NotificationInfo.class);
        List<NotificationInfo> list = qb.where(NotificationInfoDao.Properties.PackageName.eq(pkg),
                NotificationInfoDao.Properties.IsOld.eq(isOld)).list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Counts every row of the package regardless of IsOld; the overload below adds the flag
     * filter.
     */
    public long queryNoteCountByPkg(String pkg) {
        QueryBuilder<NotificationInfo> qb = daoManager.getDaoSession().queryBuilder(NotificationInfo.class);
        return  qb.where(NotificationInfoDao.Properties.PackageName.eq(pkg)).count();
    }

    public long queryNoteCountByPkg(String pkg, boolean isOld) {
        QueryBuilder<NotificationInfo> qb = daoManager.getDaoSession().queryBuilder(NotificationInfo.class);
        return  qb.where(NotificationInfoDao.Properties.PackageName.eq(pkg),
                NotificationInfoDao.Properties.IsOld.eq(isOld)).count();
    }

    /**
     * Returns the rows of one package and flag, earliest Time first.
     */
    public List<NotificationInfo> queryNotesByPkg(String pkg, boolean isOld) {
        QueryBuilder<NotificationInfo> qb = daoManager.getDaoSession().queryBuilder(NotificationInfo.class);
        List<NotificationInfo> list = qb.where(NotificationInfoDao.Properties.PackageName.eq(pkg),
                NotificationInfoDao.Properties.IsOld.eq(isOld)).orderAsc(NotificationInfoDao.Properties.Time).list();
        return list;
    }

    /**
     * Loads all rows through greenDAO's Rx query and, in the subscriber, sets each row to old and
     * updates it one row at a time. The method returns without waiting for this, and errors are
     * only logged.
     */
    public void setUpMsgIsOld() {
        QueryBuilder<NotificationInfo> qb = daoManager.getDaoSession().queryBuilder(NotificationInfo.class);
        qb.rx().list()
                .subscribe(list -> {
                    for (NotificationInfo info : list) {
                        info.setIsOld(true);
                        updateNotificationInfo(info);
                    }
                }, e -> {
                    L.debug("setUpMsgIsOld error >>> " + e.toString());
                });
    }

    /**
     * Writes the whole entity back by its key.
     */
    private void updateNotificationInfo(NotificationInfo info) {
        daoManager.getDaoSession().getNotificationInfoDao().update(info);
    }

    public boolean hasNewMsg() {
        QueryBuilder<NotificationInfo> qb = daoManager.getDaoSession().queryBuilder(NotificationInfo.class);
        return qb.where(NotificationInfoDao.Properties.IsOld.eq(false)).count() > 0;
    }

    /**
     * True when any row exists, old or new.
     */
    public boolean hasMsg() {
        QueryBuilder<NotificationInfo> qb = daoManager.getDaoSession().queryBuilder(NotificationInfo.class);
        return qb.count() > 0;
    }

}
