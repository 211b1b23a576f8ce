/*
 * Keeps one process-wide instance that opens the "reject_call" database lazily and hands out a
 * single shared DaoSession. init stores the context. The master and the session are static and are
 * built on the first getDaoSession call. Passing a different context to init clears both, so the
 * next call reopens the database.
 */
package com.cylerix.android.rejectcall.data.local.manage;

import android.content.Context;

import com.cylerix.android.rejectcall.data.local.DaoMaster;
import com.cylerix.android.rejectcall.data.local.DaoSession;

/**
 * 数据库管理类
 */

public class DaoManager {
    private static final String TAG = "DaoManager";

    //多线程访问时对instance加上volatile关键字，可以禁止指令重排
    private static volatile DaoManager instance;

    private static DaoSession daoSession;
    private static DaoMaster daoMaster;
    private Context context;

    private DaoManager() {

    }

    //单例模式
    public static DaoManager getInstance() {
        if (instance == null) {
            synchronized (DaoManager.class) {
                if (instance == null) {
                    instance = new DaoManager();
                }
            }
        }
        return instance;
    }

    /**
     * A new application context opens the database anew.
     */
    public void init(Context context) {
        // Compares by reference, so repeating init with the same context keeps the open session. A
        // different context drops the master and the session so both are rebuilt.
        if (this.context != context) {
           this.context = context;
           daoMaster = null;
           daoSession = null;
        }
    }

    private DaoMaster createDaoMaster() {
        if (daoMaster == null) {
            // Uses the context stored by init, which is still null if init never ran.
            MyGreenDaoDbHelper helper = new MyGreenDaoDbHelper(context, "reject_call");
            daoMaster = new DaoMaster(helper.getWritableDb());
        }
        return daoMaster;
    }

    /**
     * Synchronized, so concurrent first calls create only one master and one session.
     */
    synchronized public DaoSession getDaoSession() {
        if (daoSession == null) {
            if (daoMaster == null) {
                daoMaster = createDaoMaster();
            }
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }

}
