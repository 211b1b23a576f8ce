/*
 * Opens the app's greenDAO database and, when the schema version rises, passes ten DAO classes to
 * GreenDaoCompatibleUpdateHelper.migrate. The SQLiteDatabase onUpgrade does this work. The
 * Database overload is left empty, so the generated helper's drop-and-recreate step never runs.
 */
package com.cylerix.android.keepsafe.data.local.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cylerix.android.keepsafe.data.local.DaoMaster;
import com.cylerix.android.keepsafe.data.local.GameModelDao;
import com.cylerix.android.keepsafe.data.local.HotAppDao;
import com.cylerix.android.keepsafe.data.local.InformationProtectionAppDao;
import com.cylerix.android.keepsafe.data.local.InformationProtectionNotificationDao;
import com.cylerix.android.keepsafe.data.local.LocalAppDao;
import com.cylerix.android.keepsafe.data.local.NotificationCleanAppDao;
import com.cylerix.android.keepsafe.data.local.NotificationInfoDao;
import com.cylerix.android.keepsafe.data.local.RecommendedAppDao;
import com.cylerix.android.keepsafe.data.local.SceneDao;
import com.cylerix.android.keepsafe.data.local.SecurityScanDao;
import com.cylerix.android.safebox.data.local.helper.GreenDaoCompatibleUpdateHelper;
import com.skyunion.android.base.utils.L;

import org.greenrobot.greendao.database.Database;

public class MyGreenDaoDbHelper extends DaoMaster.DevOpenHelper {


    public MyGreenDaoDbHelper(Context context, String name) {
        super(context, name);
    }

    public MyGreenDaoDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The base class forwards this call to the Database overload below, which does nothing, so
        // the tables are still in place when the migration starts.
        super.onUpgrade(db, oldVersion, newVersion);
        L.debug("MyGreenDaoDbHelper", "----" + oldVersion + "---先前和更新之后的版本---" + newVersion + "----");
        // Android calls onUpgrade only when the stored version is lower than the new one, so this
        // guard holds on every normal call.
        if (oldVersion < newVersion) {
            L.debug("MyGreenDaoDbHelper", "进行数据库升级 " + Thread.currentThread().getName());
            // Success and failure are only written to the log; the failure callback does not
            // throw, so opening the database goes on either way.
            new GreenDaoCompatibleUpdateHelper()
                    .setCallBack(new GreenDaoCompatibleUpdateHelper.GreenDaoCompatibleUpdateCallBack() {
                        @Override
                        public void onSuccess() {
                            L.debug("MyGreenDaoDbHelper", "进行数据库升级 ===> 成功");
                        }

                        @Override
                        public void onFailure(String log) {
                            L.debug("MyGreenDaoDbHelper", "升级失败日志 ===> " + log);
                        }
                    }).migrate(db, GameModelDao.class, SecurityScanDao.class, NotificationInfoDao.class,
                    InformationProtectionAppDao.class, InformationProtectionNotificationDao.class,
                    LocalAppDao.class, HotAppDao.class, SceneDao.class,
                    RecommendedAppDao.class, NotificationCleanAppDao.class);
            L.debug("MyGreenDaoDbHelper update", "进行数据库升级--完成");
        }

    }

    // Intentionally empty so the generated helper does not drop the tables; upgrades run in the SQLiteDatabase overload.
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
    }
}
