package com.cylerix.android.keepsafe.data.local.helper;

import android.content.Context;

import com.cylerix.android.keepsafe.data.local.DaoMaster;
import com.cylerix.android.keepsafe.data.local.DaoSession;
import com.skyunion.android.base.BaseApp;

/**
 * Opens the app's own greenDAO database (schema {@link DaoMaster#SCHEMA_VERSION}) once per process
 * through {@link MyGreenDaoDbHelper} and hands out its single session.
 */
public class DaoManager {
    public static final String DB_NAME = "keep_safe";

    private static volatile DaoManager instance;
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;
    private Context context;

    private DaoManager() {
    }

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

    /** Binds to the application's context; the application calls this at start. */
    public synchronized void init(Context context) {
        if (context == null) return;
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app != this.context) {
            this.context = app;
            daoMaster = null;
            daoSession = null;
        }
    }

    private DaoMaster getDaoMaster() {
        if (daoMaster == null) {
            if (context == null) {
                init(BaseApp.getInstance().getContext());
            }
            MyGreenDaoDbHelper helper = new MyGreenDaoDbHelper(context, DB_NAME);
            daoMaster = new DaoMaster(helper.getWritableDb());
        }
        return daoMaster;
    }

    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            daoSession = getDaoMaster().newSession();
        }
        return daoSession;
    }
}
