/*
 * Holds one process-wide greenDAO session for the "safe_box" database, created lazily. getInstance
 * hands out a single manager built under a class lock. init stores the Context. getDaoSession
 * opens the database through MyGreenDaoDbHelper on its first call, then reuses that session until
 * init receives a different Context.
 */
package com.cylerix.android.safebox.data.local.helper;

import android.content.Context;

import com.cylerix.android.safebox.data.local.DaoMaster;
import com.cylerix.android.safebox.data.local.DaoSession;

/**
 * 数据库管理操作类
 */
public class DaoManager {
    /**
     * Static, so every caller of the singleton shares the same master and session; init sets both
     * back to null to force a reopen on the next getDaoSession.
     */
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;
    private Context context;
    private static final String TAG = "DaoManager";

    /**
     * 双重检查加锁实现单例模式
     * 调用的时候只使用 DaoManager.getInstance()即可
     */
    private DaoManager() {}
    private static volatile DaoManager instance;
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

    public void init(Context context) {
        // A new application context opens the database anew. getDaoMaster reads it, so
        // init must run before the first getDaoSession.
        if (this.context != context) {
            this.context = context;
            daoMaster = null;
            daoSession = null;
        }
    }

    /**
     * 首次调用时通过 MyGreenDaoDbHelper 打开 "safe_box" 数据库并创建 DaoMaster
     */
    private DaoMaster getDaoMaster() {
        if (daoMaster == null) {
            MyGreenDaoDbHelper helper = new MyGreenDaoDbHelper(context, "safe_box");
            daoMaster = new DaoMaster(helper.getWritableDb());
        }
        return daoMaster;
    }

    /**
     * 获取 DaoSession，首次调用时创建
     */
    public synchronized DaoSession getDaoSession() {
        // getDaoSession is synchronized, and getDaoMaster is reached only from here, so concurrent
        // first calls build only one master and one session.
        if (daoSession == null) {
            if (daoMaster == null) {
                daoMaster = getDaoMaster();
            }
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }
}
