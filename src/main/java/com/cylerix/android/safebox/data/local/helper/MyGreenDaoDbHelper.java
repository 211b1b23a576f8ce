/*
 * Opens the database through greenDAO's DevOpenHelper but replaces its upgrade step with a
 * migration of the LockFile table that keeps its data. The SQLiteDatabase overload of onUpgrade
 * runs GreenDaoCompatibleUpdateHelper when the version rises and logs the outcome. The Database
 * overload is left empty.
 */
package com.cylerix.android.safebox.data.local.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cylerix.android.safebox.data.local.DaoMaster;
import com.cylerix.android.safebox.data.local.LockFileDao;

import org.greenrobot.greendao.database.Database;

/**
 * 继承 DaoMaster 的 DevOpenHelper 类
 * 数据库版本升级时通过 GreenDaoCompatibleUpdateHelper 迁移表结构并保留数据
 */
public class MyGreenDaoDbHelper extends DaoMaster.DevOpenHelper {
    public MyGreenDaoDbHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The parent passes the upgrade on to the empty Database overload below, so this call
        // drops nothing before the migration copies the table.
        super.onUpgrade(db, oldVersion, newVersion);
        Log.e("MyGreenDaoDbHelper", "----" + oldVersion + "---先前和更新之后的版本---" + newVersion + "----");
        if (oldVersion < newVersion) {
            Log.e("MyGreenDaoDbHelper", "进行数据库升级 " + Thread.currentThread().getName());
            new GreenDaoCompatibleUpdateHelper().setCallBack(new GreenDaoCompatibleUpdateHelper.GreenDaoCompatibleUpdateCallBack() {
                @Override
                public void onSuccess() {
                    Log.e("MyGreenDaoDbHelper", "进行数据库升级 ===> " + "成功");
                }

                @Override
                public void onFailure(String log) {
                    Log.e("MyGreenDaoDbHelper", "升级失败日志 ===> " + log);
                }
            }).migrate(db, LockFileDao.class);

            Log.e("MyGreenDaoDbHelper update", "进行数据库升级--完成");
        }
    }

    /**
     * 不做处理，升级在 onUpgrade(SQLiteDatabase, int, int) 中完成
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
    }

}
