package com.cylerix.android.keepsafe.data.local;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.cylerix.android.keepsafe.lock.data.model.LocalApp;

/**
 * DAO for table "LOCAL_APP", written by hand in greenDAO 3.3.0's generated form.
*/
public class LocalAppDao extends AbstractDao<LocalApp, Long> {

    public static final String TABLENAME = "LOCAL_APP";

    /**
     * Properties of entity LocalApp.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PackageName = new Property(1, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property AppName = new Property(2, String.class, "appName", false, "APP_NAME");
        public final static Property AppIcon = new Property(3, byte[].class, "appIcon", false, "APP_ICON");
        public final static Property Desc = new Property(4, String.class, "desc", false, "DESC");
        public final static Property IsDelete = new Property(5, boolean.class, "isDelete", false, "IS_DELETE");
        public final static Property IsLocked = new Property(6, boolean.class, "isLocked", false, "IS_LOCKED");
        public final static Property IsLocked1 = new Property(7, boolean.class, "isLocked1", false, "IS_LOCKED1");
        public final static Property IsLocked2 = new Property(8, boolean.class, "isLocked2", false, "IS_LOCKED2");
        public final static Property IsLocked3 = new Property(9, boolean.class, "isLocked3", false, "IS_LOCKED3");
        public final static Property IsLocked4 = new Property(10, boolean.class, "isLocked4", false, "IS_LOCKED4");
        public final static Property IsLocked5 = new Property(11, boolean.class, "isLocked5", false, "IS_LOCKED5");
        public final static Property IsLocked6 = new Property(12, boolean.class, "isLocked6", false, "IS_LOCKED6");
        public final static Property IsLocked7 = new Property(13, boolean.class, "isLocked7", false, "IS_LOCKED7");
        public final static Property IsLocked8 = new Property(14, boolean.class, "isLocked8", false, "IS_LOCKED8");
        public final static Property IsLocked9 = new Property(15, boolean.class, "isLocked9", false, "IS_LOCKED9");
        public final static Property IsLocked10 = new Property(16, boolean.class, "isLocked10", false, "IS_LOCKED10");
        public final static Property IsSetUnLock = new Property(17, boolean.class, "isSetUnLock", false, "IS_SET_UN_LOCK");
        public final static Property IsRecommended = new Property(18, boolean.class, "isRecommended", false, "IS_RECOMMENDED");
        public final static Property IsSocialApp = new Property(19, boolean.class, "isSocialApp", false, "IS_SOCIAL_APP");
        public final static Property CreateTime = new Property(20, long.class, "createTime", false, "CREATE_TIME");
        public final static Property IsShowSys = new Property(21, boolean.class, "isShowSys", false, "IS_SHOW_SYS");
        public final static Property IsSysApp = new Property(22, boolean.class, "isSysApp", false, "IS_SYS_APP");
        public final static Property Selected = new Property(23, boolean.class, "selected", false, "SELECTED");
        public final static Property LockedOrder = new Property(24, int.class, "lockedOrder", false, "LOCKED_ORDER");
        public final static Property Notified = new Property(25, boolean.class, "notified", false, "NOTIFIED");
        public final static Property LeftTime = new Property(26, long.class, "leftTime", false, "LEFT_TIME");
        public final static Property Order = new Property(27, int.class, "order", false, "APP_ORDER");
        public final static Property Locked = new Property(28, boolean.class, "locked", false, "LOCKED");
    }


    public LocalAppDao(DaoConfig config) {
        super(config);
    }
    
    public LocalAppDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOCAL_APP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PACKAGE_NAME\" TEXT ," + // 1: packageName
                "\"APP_NAME\" TEXT ," + // 2: appName
                "\"APP_ICON\" BLOB ," + // 3: appIcon
                "\"DESC\" TEXT ," + // 4: desc
                "\"IS_DELETE\" INTEGER NOT NULL ," + // 5: isDelete
                "\"IS_LOCKED\" INTEGER NOT NULL ," + // 6: isLocked
                "\"IS_LOCKED1\" INTEGER NOT NULL ," + // 7: isLocked1
                "\"IS_LOCKED2\" INTEGER NOT NULL ," + // 8: isLocked2
                "\"IS_LOCKED3\" INTEGER NOT NULL ," + // 9: isLocked3
                "\"IS_LOCKED4\" INTEGER NOT NULL ," + // 10: isLocked4
                "\"IS_LOCKED5\" INTEGER NOT NULL ," + // 11: isLocked5
                "\"IS_LOCKED6\" INTEGER NOT NULL ," + // 12: isLocked6
                "\"IS_LOCKED7\" INTEGER NOT NULL ," + // 13: isLocked7
                "\"IS_LOCKED8\" INTEGER NOT NULL ," + // 14: isLocked8
                "\"IS_LOCKED9\" INTEGER NOT NULL ," + // 15: isLocked9
                "\"IS_LOCKED10\" INTEGER NOT NULL ," + // 16: isLocked10
                "\"IS_SET_UN_LOCK\" INTEGER NOT NULL ," + // 17: isSetUnLock
                "\"IS_RECOMMENDED\" INTEGER NOT NULL ," + // 18: isRecommended
                "\"IS_SOCIAL_APP\" INTEGER NOT NULL ," + // 19: isSocialApp
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 20: createTime
                "\"IS_SHOW_SYS\" INTEGER NOT NULL ," + // 21: isShowSys
                "\"IS_SYS_APP\" INTEGER NOT NULL ," + // 22: isSysApp
                "\"SELECTED\" INTEGER NOT NULL ," + // 23: selected
                "\"LOCKED_ORDER\" INTEGER NOT NULL ," + // 24: lockedOrder
                "\"NOTIFIED\" INTEGER NOT NULL ," + // 25: notified
                "\"LEFT_TIME\" INTEGER NOT NULL ," + // 26: leftTime
                "\"APP_ORDER\" INTEGER NOT NULL ," + // 27: order
                "\"LOCKED\" INTEGER NOT NULL );"); // 28: locked
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_LOCAL_APP_PACKAGE_NAME ON \"LOCAL_APP\"" +
                " (\"PACKAGE_NAME\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCAL_APP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LocalApp entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }

        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(3, appName);
        }

        byte[] appIcon = entity.getAppIcon();
        if (appIcon != null) {
            stmt.bindBlob(4, appIcon);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(5, desc);
        }
        stmt.bindLong(6, entity.isDelete() ? 1L: 0L);
        stmt.bindLong(7, entity.getIsLocked() ? 1L: 0L);
        stmt.bindLong(8, entity.getIsLocked1() ? 1L: 0L);
        stmt.bindLong(9, entity.getIsLocked2() ? 1L: 0L);
        stmt.bindLong(10, entity.getIsLocked3() ? 1L: 0L);
        stmt.bindLong(11, entity.getIsLocked4() ? 1L: 0L);
        stmt.bindLong(12, entity.getIsLocked5() ? 1L: 0L);
        stmt.bindLong(13, entity.getIsLocked6() ? 1L: 0L);
        stmt.bindLong(14, entity.getIsLocked7() ? 1L: 0L);
        stmt.bindLong(15, entity.getIsLocked8() ? 1L: 0L);
        stmt.bindLong(16, entity.getIsLocked9() ? 1L: 0L);
        stmt.bindLong(17, entity.getIsLocked10() ? 1L: 0L);
        stmt.bindLong(18, entity.isSetUnLock() ? 1L: 0L);
        stmt.bindLong(19, entity.getIsRecommended() ? 1L: 0L);
        stmt.bindLong(20, entity.getIsSocialApp() ? 1L: 0L);
        stmt.bindLong(21, entity.getCreateTime());
        stmt.bindLong(22, entity.getIsShowSys() ? 1L: 0L);
        stmt.bindLong(23, entity.getIsSysApp() ? 1L: 0L);
        stmt.bindLong(24, entity.getSelected() ? 1L: 0L);
        stmt.bindLong(25, entity.getLockedOrder());
        stmt.bindLong(26, entity.isNotified() ? 1L: 0L);
        stmt.bindLong(27, entity.getLeftTime());
        stmt.bindLong(28, entity.getOrder());
        stmt.bindLong(29, entity.isLocked() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LocalApp entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }

        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(3, appName);
        }

        byte[] appIcon = entity.getAppIcon();
        if (appIcon != null) {
            stmt.bindBlob(4, appIcon);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(5, desc);
        }
        stmt.bindLong(6, entity.isDelete() ? 1L: 0L);
        stmt.bindLong(7, entity.getIsLocked() ? 1L: 0L);
        stmt.bindLong(8, entity.getIsLocked1() ? 1L: 0L);
        stmt.bindLong(9, entity.getIsLocked2() ? 1L: 0L);
        stmt.bindLong(10, entity.getIsLocked3() ? 1L: 0L);
        stmt.bindLong(11, entity.getIsLocked4() ? 1L: 0L);
        stmt.bindLong(12, entity.getIsLocked5() ? 1L: 0L);
        stmt.bindLong(13, entity.getIsLocked6() ? 1L: 0L);
        stmt.bindLong(14, entity.getIsLocked7() ? 1L: 0L);
        stmt.bindLong(15, entity.getIsLocked8() ? 1L: 0L);
        stmt.bindLong(16, entity.getIsLocked9() ? 1L: 0L);
        stmt.bindLong(17, entity.getIsLocked10() ? 1L: 0L);
        stmt.bindLong(18, entity.isSetUnLock() ? 1L: 0L);
        stmt.bindLong(19, entity.getIsRecommended() ? 1L: 0L);
        stmt.bindLong(20, entity.getIsSocialApp() ? 1L: 0L);
        stmt.bindLong(21, entity.getCreateTime());
        stmt.bindLong(22, entity.getIsShowSys() ? 1L: 0L);
        stmt.bindLong(23, entity.getIsSysApp() ? 1L: 0L);
        stmt.bindLong(24, entity.getSelected() ? 1L: 0L);
        stmt.bindLong(25, entity.getLockedOrder());
        stmt.bindLong(26, entity.isNotified() ? 1L: 0L);
        stmt.bindLong(27, entity.getLeftTime());
        stmt.bindLong(28, entity.getOrder());
        stmt.bindLong(29, entity.isLocked() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public LocalApp readEntity(Cursor cursor, int offset) {
        LocalApp entity = new LocalApp();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LocalApp entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPackageName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAppName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAppIcon(cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3));
        entity.setDesc(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDelete(cursor.getShort(offset + 5) != 0);
        entity.setIsLocked(cursor.getShort(offset + 6) != 0);
        entity.setIsLocked1(cursor.getShort(offset + 7) != 0);
        entity.setIsLocked2(cursor.getShort(offset + 8) != 0);
        entity.setIsLocked3(cursor.getShort(offset + 9) != 0);
        entity.setIsLocked4(cursor.getShort(offset + 10) != 0);
        entity.setIsLocked5(cursor.getShort(offset + 11) != 0);
        entity.setIsLocked6(cursor.getShort(offset + 12) != 0);
        entity.setIsLocked7(cursor.getShort(offset + 13) != 0);
        entity.setIsLocked8(cursor.getShort(offset + 14) != 0);
        entity.setIsLocked9(cursor.getShort(offset + 15) != 0);
        entity.setIsLocked10(cursor.getShort(offset + 16) != 0);
        entity.setIsSetUnLock(cursor.getShort(offset + 17) != 0);
        entity.setIsRecommended(cursor.getShort(offset + 18) != 0);
        entity.setIsSocialApp(cursor.getShort(offset + 19) != 0);
        entity.setCreateTime(cursor.getLong(offset + 20));
        entity.setIsShowSys(cursor.getShort(offset + 21) != 0);
        entity.setIsSysApp(cursor.getShort(offset + 22) != 0);
        entity.setSelected(cursor.getShort(offset + 23) != 0);
        entity.setLockedOrder(cursor.getInt(offset + 24));
        entity.setNotified(cursor.getShort(offset + 25) != 0);
        entity.setLeftTime(cursor.getLong(offset + 26));
        entity.setOrder(cursor.getInt(offset + 27));
        entity.setLocked(cursor.getShort(offset + 28) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(LocalApp entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LocalApp entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LocalApp entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
