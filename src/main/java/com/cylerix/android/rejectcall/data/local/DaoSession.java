package com.cylerix.android.rejectcall.data.local;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;


/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig blackRecordDaoConfig;
    private final DaoConfig rejectRecordDaoConfig;

    private final BlackRecordDao blackRecordDao;
    private final RejectRecordDao rejectRecordDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        blackRecordDaoConfig = daoConfigMap.get(BlackRecordDao.class).clone();
        blackRecordDaoConfig.initIdentityScope(type);

        rejectRecordDaoConfig = daoConfigMap.get(RejectRecordDao.class).clone();
        rejectRecordDaoConfig.initIdentityScope(type);

        blackRecordDao = new BlackRecordDao(blackRecordDaoConfig, this);
        rejectRecordDao = new RejectRecordDao(rejectRecordDaoConfig, this);

        registerDao(BlackRecord.class, blackRecordDao);
        registerDao(RejectRecord.class, rejectRecordDao);
    }

    public void clear() {
        blackRecordDaoConfig.clearIdentityScope();
        rejectRecordDaoConfig.clearIdentityScope();
    }

    public BlackRecordDao getBlackRecordDao() {
        return blackRecordDao;
    }

    public RejectRecordDao getRejectRecordDao() {
        return rejectRecordDao;
    }

}
