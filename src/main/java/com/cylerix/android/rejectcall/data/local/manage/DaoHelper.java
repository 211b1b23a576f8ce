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

    /**
     * Every helper shares the one DaoManager, so DaoManager.init must have supplied a context
     * before the first query reaches getDaoSession.
     */
    public DaoHelper() {
        daoManager = DaoManager.getInstance();
    }


    private BlackRecordDao getBlackRecordDao() {
        return daoManager.getDaoSession().getBlackRecordDao();
    }

    public List getBlackRecords() {
        return getBlackRecordDao().queryBuilder().b(BlackRecordDao.Properties.id).d();
    }

    public BlackRecord findBlackRecord(String phone) {
        return getBlackRecordDao().queryBuilder()
                .a(BlackRecordDao.Properties.phone.a((Object) phone), new WhereCondition[0])
                .a(1)
                .f();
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
        return getRejectRecordDao().queryBuilder().b(RejectRecordDao.Properties.id).d();
    }

    /**
     * Unread means the read column is 0; markAllRejectRecordsRead sets it to 1.
     */
    public int countUnreadRejectRecords() {
        return getRejectRecordDao().queryBuilder()
                .a(RejectRecordDao.Properties.read.a(Integer.valueOf(0)), new WhereCondition[0]).d().size();
    }

    public void markAllRejectRecordsRead() {
        // One raw UPDATE marks every row read in a single statement, without loading or saving any
        // RejectRecord entity.
        String sql = "update REJECT_RECORD set " + RejectRecordDao.Properties.read.e + " = 1";
        daoManager.getDaoSession().getDatabase().a(sql);
    }

    public void insertRejectRecord(RejectRecord rejectRecord) {
        getRejectRecordDao().insertInTx(rejectRecord);
    }

    public void deleteAllRejectRecords() {
        getRejectRecordDao().deleteAll();
    }

    public void deleteRejectRecord(Long id) {
        getRejectRecordDao().deleteByKey(id);
    }
}
