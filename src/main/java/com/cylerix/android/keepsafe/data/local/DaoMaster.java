/*
 * Sets up the greenDAO schema at version 4. The constructor registers ten DAO classes with the
 * base class, building the config map that newSession passes to each DaoSession. Static helpers
 * create or drop all of those tables in one call. OpenHelper creates the tables when a database is
 * first made. DevOpenHelper handles an upgrade by dropping every table and creating it again, so
 * all stored rows are lost. newDevSession chains a DevOpenHelper, a writable database, a DaoMaster
 * and a session.
 */
package com.cylerix.android.keepsafe.data.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 4): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * The base class and the helpers both get this version; opening an older database file with a
     * higher value starts onUpgrade, and with DevOpenHelper that drops and recreates every table.
     */
    public static final int SCHEMA_VERSION = 4;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // A new DAO has to appear in this list, in dropAllTables, in the constructor and in
        // DaoSession; otherwise its table is never made, or its session lookup fails.
        GameModelDao.createTable(db, ifNotExists);
        InformationProtectionAppDao.createTable(db, ifNotExists);
        InformationProtectionNotificationDao.createTable(db, ifNotExists);
        NotificationCleanAppDao.createTable(db, ifNotExists);
        NotificationInfoDao.createTable(db, ifNotExists);
        SecurityScanDao.createTable(db, ifNotExists);
        HotAppDao.createTable(db, ifNotExists);
        LocalAppDao.createTable(db, ifNotExists);
        RecommendedAppDao.createTable(db, ifNotExists);
        SceneDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        GameModelDao.dropTable(db, ifExists);
        InformationProtectionAppDao.dropTable(db, ifExists);
        InformationProtectionNotificationDao.dropTable(db, ifExists);
        NotificationCleanAppDao.dropTable(db, ifExists);
        NotificationInfoDao.dropTable(db, ifExists);
        SecurityScanDao.dropTable(db, ifExists);
        HotAppDao.dropTable(db, ifExists);
        LocalAppDao.dropTable(db, ifExists);
        RecommendedAppDao.dropTable(db, ifExists);
        SceneDao.dropTable(db, ifExists);
    }

    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     * Convenience method using a {@link DevOpenHelper}.
     */
    public static DaoSession newDevSession(Context context, String name) {
        // getWritableDb opens or creates the file and first runs onCreate or onUpgrade when the
        // file's version requires it.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the platform SQLiteDatabase in greenDAO's Database adapter so both constructors
        // end in the same registration.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // Each registerDaoClass adds a DaoConfig under its DAO class to daoConfigMap; DaoSession
        // looks these up by class and fails on any class not registered here.
        super(db, SCHEMA_VERSION);
        registerDaoClass(GameModelDao.class);
        registerDaoClass(InformationProtectionAppDao.class);
        registerDaoClass(InformationProtectionNotificationDao.class);
        registerDaoClass(NotificationCleanAppDao.class);
        registerDaoClass(NotificationInfoDao.class);
        registerDaoClass(SecurityScanDao.class);
        registerDaoClass(HotAppDao.class);
        registerDaoClass(LocalAppDao.class);
        registerDaoClass(RecommendedAppDao.class);
        registerDaoClass(SceneDao.class);
    }
    
    public DaoSession newSession() {
        // Uses a session-wide identity scope; the overload below lets the caller choose another
        // type, such as None.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
  
    /** Creates all tables when the database is first created. */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // A fresh database has no tables, and false omits the IF NOT EXISTS guard, so an
            // existing table is an error instead of being kept.
            createAllTables(db, false);
        }
    }
    
    /** Drops and recreates all tables when onUpgrade is triggered. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true so that tables missing from the old schema do not stop the drop.
            // For example, a version 3 file opened at version 4 ends up with every table empty and
            // recreated by onCreate.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
