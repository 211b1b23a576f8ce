/*
 * Migrates greenDAO tables to a new schema while keeping their rows. It copies each table into a
 * temporary table, rebuilds the table from the DAO definition and copies the matching columns
 * back. migrate runs these steps in order on one SQLiteDatabase wrapped as a StandardDatabase. The
 * create, drop and recreate steps call each DAO's static createTable or dropTable by reflection,
 * while the copy steps read the table name and columns from DaoConfig. Every step reports through
 * one static callback.
 */
package com.cylerix.android.safebox.data.local.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 支持兼容更新数据库
 */
public final class GreenDaoCompatibleUpdateHelper {

    /**
     * onFailure gets a step label joined with the exception text; onSuccess fires only after
     * restoreData returns normally.
     */
    public interface GreenDaoCompatibleUpdateCallBack {
        void onSuccess();
        void onFailure(String log);
    }

    /**
     * Static, so the last setCallBack call applies to every instance; migrate clears it only after
     * a run that reaches onSuccess, and runs that stop early leave it set.
     */
    private static GreenDaoCompatibleUpdateCallBack callBack;

    /**
     * Order matters: create any missing table so it can be copied, copy into a temp table, drop,
     * recreate with the new schema, then restore. migrate stops at the first step that returns
     * false, and onSuccess is not called then. restoreData reports its own errors and then
     * throws, so onSuccess is not called and the upgrade does not commit.
     */
    public void migrate(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        // Wraps the raw handle so DaoConfig and the generated DAO methods, which take a greenDAO
        // Database, can use it.
        StandardDatabase database = new StandardDatabase(db);
        if (!createTables(database, daoClasses)) {
            return;
        }
        if (!generateTempTables(database, daoClasses)) {
            return;
        }
        if (!dropTables(database, true, daoClasses)) {
            return;
        }
        if (!createTablesWithFlag(database, false, daoClasses)) {
            return;
        }
        restoreData(database, daoClasses);
        if (callBack != null) {
            callBack.onSuccess();
        }
        callBack = null;
    }

    /**
     * Returns this so setCallBack can be chained straight into migrate.
     */
    public GreenDaoCompatibleUpdateHelper setCallBack(GreenDaoCompatibleUpdateCallBack callBack) {
        GreenDaoCompatibleUpdateHelper.callBack = callBack;
        return this;
    }

    /**
     * 创建表（判断表是否存在，不存在就创建）
     * @param db 数据库
     * @param daoClasses AbstractDao 类
     * @return 执行结果
     */
    @SafeVarargs
    private static boolean createTables(StandardDatabase db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        // Passes true as the ifNotExists flag, so only missing tables are created; an entity table
        // new in this version then exists empty and the copy step can still select from it.
        return invokeDaoStaticMethod(db, "createTable", true, daoClasses);
    }

    /**
     * 生成临时的那个Table并且导入数据
     * @param db 数据库
     * @param daoClasses AbstractDao 类
     * @return 执行结果
     */
    @SafeVarargs
    private static boolean generateTempTables(StandardDatabase db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        try {
            for (Class<? extends AbstractDao<?, ?>> dao : daoClasses) {
                DaoConfig daoConfig = new DaoConfig(db, dao);

                String tableName = daoConfig.tablename;
                // The _TEMP suffix must match the name restoreData derives, since that step reads,
                // alters and drops this table.
                String tempTableName = daoConfig.tablename.concat("_TEMP");

                // CREATE TEMP TABLE ... AS SELECT copies the rows and the current column names,
                // but not keys or constraints, into a table in the connection's temporary schema.
                String insertTableStatement = "CREATE TEMP TABLE " + tempTableName + " AS SELECT * FROM " + tableName + ";";
                db.execSQL(insertTableStatement);
            }
            return true;
        } catch (Exception e) {
            if (callBack != null) {
                callBack.onFailure("generateTempTables_withExchangeDataFromOldTable ===> " + e.toString());
            }
            return false;
        }
    }

    /**
     * 删除旧表
     * @param db 数据库
     * @param isExists 为 true 时仅在表存在时删除
     * @param daoClasses AbstractDao 类
     * @return 执行结果
     */
    @SafeVarargs
    private static boolean dropTables(StandardDatabase db, boolean isExists, @NonNull Class<? extends AbstractDao<?, ?>>... daoClasses) {
        // With isExists true, a missing table is skipped rather than raising an error.
        return invokeDaoStaticMethod(db, "dropTable", isExists, daoClasses);
    }

    /**
     * 创建新的表
     * @param db 数据库
     * @param isExists 为 true 时仅在表不存在时创建
     * @param daoClasses AbstractDao 类
     * @return 执行结果
     */
    @SafeVarargs
    private static boolean createTablesWithFlag(StandardDatabase db, boolean isExists, @NonNull Class<? extends AbstractDao<?, ?>>... daoClasses) {
        // migrate passes false here, so the table is created without IF NOT EXISTS; this works
        // only because dropTables has just removed it, and an existing table would make the
        // reflective call fail.
        return invokeDaoStaticMethod(db, "createTable", isExists, daoClasses);
    }

    /**
     * 反射调用方法
     * @param db 数据库
     * @param methodName 方法名字
     * @param isExists 传给该方法的布尔参数
     * @param daoClasses AbstractDao 类
     * @return 执行结果
     */
    @SafeVarargs
    private static boolean invokeDaoStaticMethod(StandardDatabase db, String methodName, boolean isExists, @NonNull Class<? extends AbstractDao<?, ?>>... daoClasses) {
        // An empty varargs array counts as a failure, which makes migrate stop at its first step.
        if (daoClasses.length < 1) {
            if (callBack != null) {
                callBack.onFailure("reflectMethod ===> daoClasses.length < 1");
            }
            return false;
        }
        try {
            for (Class cls : daoClasses) {
                // Each class must itself declare a static method with the exact parameters
                // (Database, boolean), as greenDAO generates for createTable and dropTable;
                // getDeclaredMethod does not search superclasses, and null is passed as the
                // receiver because the method is static.
                Method method = cls.getDeclaredMethod(methodName, Database.class, boolean.class);
                method.invoke(null, db, isExists);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (callBack != null) {
                callBack.onFailure("reflectMethod ===> " + e.toString());
            }
            return false;
        }
    }

    /**
     * 将临时表的数据恢复至新表
     * @param db 数据库
     * @param daoClasses AbstractDao 类
     */
    @SafeVarargs
    private static void restoreData(StandardDatabase db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        try {
            for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
                DaoConfig daoConfig = new DaoConfig(db, daoClass);

                String tableName = daoConfig.tablename;
                String tempTableName = daoConfig.tablename.concat("_TEMP");
                // Column names come from the temp table, which holds the old schema; if
                // getColumnNames returns an empty list, every new column is added below.
                List<String> properties = getColumnNames(db, tempTableName);
                List<String> properties2 = new ArrayList<>(properties.size());
                // Walks the new schema and adds each column missing from the old copy to the temp
                // table, with a type and default from getColumnType, so the INSERT can select
                // every new column. Example: old columns A and B, new schema A, B and C with C a
                // long: C is added as Long DEFAULT 0, then A, B, C are copied. Old columns absent
                // from the new schema are never selected, so their data is not carried over.
                for (int i = 0; i < daoConfig.properties.length; i++) {
                    String columnName = daoConfig.properties[i].columnName;
                    if (!properties.contains(columnName)) {
                        String addColumnSql = "ALTER TABLE " + tempTableName + " ADD COLUMN " + columnName + getColumnType(daoConfig.properties[i].type);
                        db.execSQL(addColumnSql);
                    }
                    properties2.add(columnName);
                }
                if (properties2.size() > 0) {
                    // Backticks quote each name so columns named like SQL keywords still parse.
                    String columnSQL = "`" + TextUtils.join("`,`", properties2) + "`";
                    db.execSQL("INSERT INTO " + tableName + " (" + columnSQL + ") SELECT " + columnSQL + " FROM " + tempTableName + ";");
                }
                String dropTableStatement = "DROP TABLE " + tempTableName;
                // Dropping the temp table lets a later migrate create it again under the same
                // name.
                db.execSQL(dropTableStatement);
            }
        } catch (Exception e) {
            if (callBack != null) {
                callBack.onFailure("restoreData_fromTempTableToNewTable ===> " + e.toString());
            }
            throw new RuntimeException(e);
        }
    }

    private static Object getColumnType(Class<?> cls) {
        // Compares exact Class objects, so boxed types such as Integer.class or Long.class fall
        // through to plain TEXT without a default.
        if (cls.equals(int.class))
            return " INTEGER DEFAULT 0";
        else if (cls.equals(long.class))
            return " Long DEFAULT 0";
        else if (cls.equals(String.class))
            return " TEXT ";
        else if (cls.equals(boolean.class))
            return " NUMERIC DEFAULT 0";

        return " TEXT";
    }

    private static List<String> getColumnNames(StandardDatabase db, String tableName) {
        Cursor c = null;
        try {
            // limit 0 returns no rows but still exposes the column names through the cursor.
            c = db.rawQuery("SELECT * FROM " + tableName + " limit 0", null);
            if (c != null && c.getColumnCount() > 0) {
                return Arrays.asList(c.getColumnNames());
            }
        } catch (Exception e) {
            if (callBack != null) {
                callBack.onFailure("getColumns ===> " + e.toString());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // A query error or a table with no columns yields an empty list instead of null.
        return new ArrayList<>();
    }

}
