package com.cylerix.android.safebox.data.local;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.cylerix.android.safebox.data.model.LockFile;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig lockFileDaoConfig;

    private final LockFileDao lockFileDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        lockFileDaoConfig = daoConfigMap.get(LockFileDao.class).clone();
        lockFileDaoConfig.initIdentityScope(type);

        lockFileDao = new LockFileDao(lockFileDaoConfig, this);

        registerDao(LockFile.class, lockFileDao);
    }

    public void clear() {
        lockFileDaoConfig.clearIdentityScope();
    }

    public LockFileDao getLockFileDao() {
        return lockFileDao;
    }

}
