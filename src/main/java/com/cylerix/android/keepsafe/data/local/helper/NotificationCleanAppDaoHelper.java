/*
 * Wraps greenDAO access to NotificationCleanApp rows looked up by package name, going through the
 * shared DaoManager session on every call. Single and list inserts replace any row with the same
 * key, and deletes work either on entities or on a package name. updateOff sets the notified flag
 * of one package's row.
 */
package com.cylerix.android.keepsafe.data.local.helper;

import android.content.Context;

import com.cylerix.android.keepsafe.data.local.NotificationCleanAppDao;
import com.cylerix.android.keepsafe.data.model.NotificationCleanApp;
import com.skyunion.android.base.BaseApp;

import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

import rx.Observable;

public class NotificationCleanAppDaoHelper {

  private Context context;
  private DaoManager daoManager;

  public NotificationCleanAppDaoHelper(Context context) {
    // A null context falls back to the application context from BaseApp.
    if (context == null) {
      context = BaseApp.getInstance().getContext();
    }
    this.daoManager = DaoManager.getInstance();
    this.context = context;
  }

  /**
   * The DAO is fetched from the session on each call rather than cached, so every method uses
   * whatever session DaoManager holds at that moment.
   */
  private NotificationCleanAppDao getNotificationCleanAppDao() {
    return daoManager.getDaoSession().getNotificationCleanAppDao();
  }

  public List<NotificationCleanApp> loadAll() {
    return getNotificationCleanAppDao().loadAll();
  }

  public void insert(NotificationCleanApp notif) {
    // insertOrReplace overwrites a row with the same key instead of failing.
    getNotificationCleanAppDao().insertOrReplace(notif);
  }

  public void insert(List<NotificationCleanApp> notif) {
    getNotificationCleanAppDao().insertOrReplaceInTx(notif);
  }

  public void delete(NotificationCleanApp notif) {
    getNotificationCleanAppDao().delete(notif);
  }

  public void delete(List<NotificationCleanApp> notif) {
    getNotificationCleanAppDao().deleteInTx(notif);
  }

  public void deleteAll() {
    getNotificationCleanAppDao().deleteAll();
  }

  public void remove(String pkg) {
    WhereCondition condition = NotificationCleanAppDao.Properties.PackageName.eq(pkg);
    // Bulk delete by package; entities already loaded into the session's identity scope are not
    // detached, so a later load by key can return a cached object for a deleted row.
    getNotificationCleanAppDao().queryBuilder().where(condition).buildDelete().executeDeleteWithoutDetachingEntities();
  }

  public void updateOff(String pkg, boolean off) {
    WhereCondition condition = NotificationCleanAppDao.Properties.PackageName.eq(pkg);
    NotificationCleanAppDao dao = getNotificationCleanAppDao();
    final NotificationCleanApp appJunk =
        dao.queryBuilder().where(condition).unique();
    if (appJunk != null) {
      appJunk.setNotified(off);
      dao.update(appJunk);
    }
  }

  public NotificationCleanApp query(String pkg) {
    // Takes the first of any matching rows and returns null when none match, so duplicate rows
    // raise no error here as they would in updateOff.
    List<NotificationCleanApp> queryResult = getNotificationCleanAppDao().queryBuilder().where(NotificationCleanAppDao.Properties.PackageName.eq(pkg)).list();
    if (queryResult != null && !queryResult.isEmpty()) {
      return queryResult.get(0);
    }
    return null;
  }

  public Observable<List<NotificationCleanApp>> observableQueryNotifiedApp() {
    // The query has no where condition, so the observable emits every stored row whatever its
    // notified flag.
    return getNotificationCleanAppDao().queryBuilder().rx().list();
  }
}
