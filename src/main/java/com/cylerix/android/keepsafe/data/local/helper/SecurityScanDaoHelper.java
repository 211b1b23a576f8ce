/*
 * Stores and reads security scan records through the greenDAO session held by the DaoManager
 * singleton: it inserts, counts, lists by id, and looks up a single record by package name.
 */
package com.cylerix.android.keepsafe.data.local.helper;

import com.cylerix.android.keepsafe.data.local.SecurityScanDao;
import com.cylerix.android.keepsafe.data.model.SecurityScan;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Security扫描的数据库
 */

public class SecurityScanDaoHelper {
    private DaoManager daoManager;

    public SecurityScanDaoHelper() {
        daoManager = DaoManager.getInstance();
    }


    /**
     * True unless the DAO returns -1.
     */
    public boolean insertScanApp(SecurityScan securityScan) {
        return daoManager.getDaoSession().getSecurityScanDao().insert(securityScan) == -1 ? false : true;
    }


    public long queryCount() {
        QueryBuilder<SecurityScan> queryBuilder = daoManager.getDaoSession().queryBuilder(SecurityScan.class);
        return queryBuilder.count();
    }

    public List<SecurityScan> queryAll() {
        QueryBuilder<SecurityScan> queryBuilder = daoManager.getDaoSession().queryBuilder(SecurityScan.class);
        return  queryBuilder.orderAsc(SecurityScanDao.Properties.Id).list();
    }

    /**
     * Matches rows whose package name equals pkgName and whose Time column equals aesSign. With
     * ascending id and limit(1) it returns the lowest-id match, or null when none match.
     */
    public SecurityScan query(String pkgName, String aesSign) {
        QueryBuilder<SecurityScan> qb = daoManager.getDaoSession().queryBuilder(SecurityScan.class);
        List<SecurityScan> list = qb.orderAsc(SecurityScanDao.Properties.Id).where(SecurityScanDao.Properties.PackageName.eq(pkgName),SecurityScanDao.Properties.Time.eq(aesSign)).limit(1).list();
        if(list != null && list.size() >= 1){
            return list.get(0);
        }else{
            return null;
        }
    }

}
