package com.cylerix.android.safebox.data.local;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.cylerix.android.safebox.data.model.LockFile;

/**
 * DAO for table "LOCK_FILE", written by hand in greenDAO 3.3.0's generated form.
*/
public class LockFileDao extends AbstractDao<LockFile, Long> {

    public static final String TABLENAME = "LOCK_FILE";

    /**
     * Properties of entity LockFile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property oldPathProperty = new Property(1, String.class, "fileName", false, "FILE_NAME");
        public final static Property newPathProperty = new Property(2, String.class, "filePath", false, "FILE_PATH");
        public final static Property thumbPathProperty = new Property(3, String.class, "thumbPath", false, "THUMB_PATH");
        public final static Property timeProperty = new Property(4, Long.class, "lockTime", false, "LOCK_TIME");
        public final static Property typeProperty = new Property(5, Integer.class, "folderType", false, "FOLDER_TYPE");
        public final static Property hiddenProperty = new Property(6, boolean.class, "hidden", false, "HIDDEN");
        public final static Property sizeProperty = new Property(7, Long.class, "size", false, "SIZE");
        public final static Property sortOrderProperty = new Property(8, int.class, "sortOrder", false, "SORT_ORDER");
        public final static Property remarkProperty = new Property(9, String.class, "remark", false, "REMARK");
        public final static Property deleteTimeProperty = new Property(10, long.class, "deleteTime", false, "DELETE_TIME");
        public final static Property lastDayProperty = new Property(11, int.class, "lastDay", false, "LAST_DAY");
        public final static Property accessTimeProperty = new Property(12, long.class, "accessTime", false, "ACCESS_TIME");
    }


    public LockFileDao(DaoConfig config) {
        super(config);
    }
    
    public LockFileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOCK_FILE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: idProperty
                "\"FILE_NAME\" TEXT ," + // 1: oldPathProperty
                "\"FILE_PATH\" TEXT ," + // 2: newPathProperty
                "\"THUMB_PATH\" TEXT ," + // 3: thumbPathProperty
                "\"LOCK_TIME\" INTEGER ," + // 4: timeProperty
                "\"FOLDER_TYPE\" INTEGER ," + // 5: typeProperty
                "\"HIDDEN\" INTEGER NOT NULL ," + // 6: hiddenProperty
                "\"SIZE\" INTEGER ," + // 7: sizeProperty
                "\"SORT_ORDER\" INTEGER NOT NULL ," + // 8: sortOrderProperty
                "\"REMARK\" TEXT ," + // 9: remarkProperty
                "\"DELETE_TIME\" INTEGER NOT NULL ," + // 10: deleteTimeProperty
                "\"LAST_DAY\" INTEGER NOT NULL ," + // 11: lastDayProperty
                "\"ACCESS_TIME\" INTEGER NOT NULL );"); // 12: accessTimeProperty
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCK_FILE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LockFile entity) {
        stmt.clearBindings();

        Long idProperty = entity.getId();
        if (idProperty != null) {
            stmt.bindLong(1, idProperty);
        }

        String oldPathProperty = entity.getFileName();
        if (oldPathProperty != null) {
            stmt.bindString(2, oldPathProperty);
        }

        String newPathProperty = entity.getFilePath();
        if (newPathProperty != null) {
            stmt.bindString(3, newPathProperty);
        }

        String thumbPathProperty = entity.getThumbPath();
        if (thumbPathProperty != null) {
            stmt.bindString(4, thumbPathProperty);
        }

        Long timeProperty = entity.getLockTime();
        if (timeProperty != null) {
            stmt.bindLong(5, timeProperty);
        }

        Integer typeProperty = entity.getFolderType();
        if (typeProperty != null) {
            stmt.bindLong(6, typeProperty);
        }
        stmt.bindLong(7, entity.isHidden() ? 1L: 0L);

        Long sizeProperty = entity.getSize();
        if (sizeProperty != null) {
            stmt.bindLong(8, sizeProperty);
        }
        stmt.bindLong(9, entity.getSortOrder());

        String remarkProperty = entity.getRemark();
        if (remarkProperty != null) {
            stmt.bindString(10, remarkProperty);
        }
        stmt.bindLong(11, entity.getDeleteTime());
        stmt.bindLong(12, entity.getLastDay());
        stmt.bindLong(13, entity.getAccessTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LockFile entity) {
        stmt.clearBindings();

        Long idProperty = entity.getId();
        if (idProperty != null) {
            stmt.bindLong(1, idProperty);
        }

        String oldPathProperty = entity.getFileName();
        if (oldPathProperty != null) {
            stmt.bindString(2, oldPathProperty);
        }

        String newPathProperty = entity.getFilePath();
        if (newPathProperty != null) {
            stmt.bindString(3, newPathProperty);
        }

        String thumbPathProperty = entity.getThumbPath();
        if (thumbPathProperty != null) {
            stmt.bindString(4, thumbPathProperty);
        }

        Long timeProperty = entity.getLockTime();
        if (timeProperty != null) {
            stmt.bindLong(5, timeProperty);
        }

        Integer typeProperty = entity.getFolderType();
        if (typeProperty != null) {
            stmt.bindLong(6, typeProperty);
        }
        stmt.bindLong(7, entity.isHidden() ? 1L: 0L);

        Long sizeProperty = entity.getSize();
        if (sizeProperty != null) {
            stmt.bindLong(8, sizeProperty);
        }
        stmt.bindLong(9, entity.getSortOrder());

        String remarkProperty = entity.getRemark();
        if (remarkProperty != null) {
            stmt.bindString(10, remarkProperty);
        }
        stmt.bindLong(11, entity.getDeleteTime());
        stmt.bindLong(12, entity.getLastDay());
        stmt.bindLong(13, entity.getAccessTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public LockFile readEntity(Cursor cursor, int offset) {
        LockFile entity = new LockFile();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LockFile entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFilePath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setThumbPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLockTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setFolderType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setHidden(cursor.getShort(offset + 6) != 0);
        entity.setSize(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setSortOrder(cursor.getInt(offset + 8));
        entity.setRemark(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDeleteTime(cursor.getLong(offset + 10));
        entity.setLastDay(cursor.getInt(offset + 11));
        entity.setAccessTime(cursor.getLong(offset + 12));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(LockFile entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LockFile entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LockFile entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
