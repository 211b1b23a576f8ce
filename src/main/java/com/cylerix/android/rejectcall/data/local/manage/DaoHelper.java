/*
 * Reads and writes two tables through the shared greenDAO session from DaoManager: blacklisted
 * phone numbers and the log of rejected calls. Every method fetches its DAO from the session
 * again, so DaoManager.init should have stored a context before the first call, because opening
 * the database needs it. Both list queries return the newest rows first, sorted by descending id.
 */
package com.cylerix.android.rejectcall.data.local.manage;

import com.cylerix.android.rejectcall.data.local.BlackRecord;
import com.cylerix.android.rejectcall.data.local.BlackRecordDao;
import com.cylerix.android.rejectcall.data.local.RejectRecord;
import com.cylerix.android.rejectcall.data.local.RejectRecordDao;

import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

/**
 * 数据库辅助类
 */
public class DaoHelper {

    private DaoManager daoManager;

    public DaoHelper() {
        daoManager = DaoManager.getInstance();
    }


    private BlackRecordDao getBlackRecordDao() {
        return daoManager.getDaoSession().getBlackRecordDao();
    }

    public List getBlackRecords() {
        return getBlackRecordDao().queryBuilder().orderDesc(BlackRecordDao.Properties.id).list();
    }

    /**
     * Returns null when no row has this phone. The limit(1) keeps unique from failing when the
     * same number was stored more than once.
     */
    public BlackRecord findBlackRecord(String phone) {
        return getBlackRecordDao().queryBuilder()
                .where(BlackRecordDao.Properties.phone.eq(phone))
                .limit(1)
                .unique();
    }

    public void insertBlackRecord(BlackRecord blackRecord) {
        getBlackRecordDao().insertInTx(blackRecord);
    }

    public void deleteBlackRecord(long id) {
        getBlackRecordDao().deleteByKey(id);
    }


    private RejectRecordDao getRejectRecordDao() {
        return daoManager.getDaoSession().getRejectRecordDao();
    }

    public List getRejectRecords() {
        return getRejectRecordDao().queryBuilder().orderDesc(RejectRecordDao.Properties.id).list();
    }

    /**
     * Counts by loading every unread row into a list and taking its size. Only rows whose read
     * column is 0 count; any other value counts as read.
     */
    public int countUnreadRejectRecords() {
        return getRejectRecordDao().queryBuilder()
                .where(RejectRecordDao.Properties.read.eq(Integer.valueOf(0))).list().size();
    }

    public void markAllRejectRecordsRead() {
        // Raw SQL that sets the read column to 1 on every row at once, bypassing the DAO. Entity
        // objects that were loaded earlier keep their old read value in memory.
        String sql = "update REJECT_RECORD set " + RejectRecordDao.Properties.read.columnName + " = 1";
        daoManager.getDaoSession().getDatabase().execSQL(sql);
    }

    public void insertRejectRecord(RejectRecord rejectRecord) {
        getRejectRecordDao().insertInTx(rejectRecord);
    }

    public void deleteAllRejectRecords() {
        getRejectRecordDao().deleteAll();
    }

    /**
     * Takes a boxed Long, while deleteBlackRecord takes a primitive long.
     */
    public void deleteRejectRecord(Long id) {
        getRejectRecordDao().deleteByKey(id);
    }
}
