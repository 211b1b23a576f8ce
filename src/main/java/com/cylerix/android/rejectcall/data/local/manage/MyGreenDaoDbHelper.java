/*
 * Extends greenDAO's development open helper so that a schema version bump keeps existing rows
 * instead of only rebuilding tables. The SQLiteDatabase overload calls the parent's upgrade and
 * then migrates both tables. The parent forwards to the Database overload, which is empty here, so
 * DevOpenHelper's drop-and-recreate never runs. The migration helper is what carries the black and
 * reject records across.
 */
package com.cylerix.android.rejectcall.data.local.manage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cylerix.android.rejectcall.data.local.BlackRecordDao;
import com.cylerix.android.rejectcall.data.local.DaoMaster;
import com.cylerix.android.rejectcall.data.local.RejectRecordDao;
import com.cylerix.android.safebox.data.local.helper.GreenDaoCompatibleUpdateHelper;
import com.skyunion.android.base.utils.L;

import org.greenrobot.greendao.database.Database;

public class MyGreenDaoDbHelper extends DaoMaster.DevOpenHelper {

    public MyGreenDaoDbHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        L.debug("MyGreenDaoDbHelper", "----" + oldVersion + "---先前和更新之后的版本---" + newVersion + "----");
        // Migration runs only when the stored version is lower than the new one.
        if (oldVersion < newVersion) {
            L.debug("MyGreenDaoDbHelper", "进行数据库升级 " + Thread.currentThread().getName());
            // The outcome is only logged through the callback. A failed migration does not stop
            // the database from opening.
            new GreenDaoCompatibleUpdateHelper()
                    .setCallBack(new GreenDaoCompatibleUpdateHelper.GreenDaoCompatibleUpdateCallBack() {
                @Override
                public void onSuccess() {
                    L.debug("MyGreenDaoDbHelper", "进行数据库升级 ===> 成功");
                }

                @Override
                public void onFailure(String e) {
                    L.debug("MyGreenDaoDbHelper", "升级失败日志 ===> " + e);
                }
            }).migrate(db, BlackRecordDao.class, RejectRecordDao.class);
            // Logged once migrate returns, whichever callback fired.
            L.debug("MyGreenDaoDbHelper update", "进行数据库升级--完成");
        }
    }

    /**
     * Left empty so the parent's table drop does not wipe data before or instead of the migration.
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // DO NOTHING
    }
}
