/*
 * Holds the ten DAOs that one session uses on a shared database. The constructor takes each DAO's
 * config from the master's map, clones it, gives the clone an identity scope of the requested
 * type, builds the DAO on that clone and registers it under its entity class. Because each session
 * works on clones, its cached entities are kept apart from those of other sessions made by the
 * same DaoMaster. clear empties every one of those caches at once, and the getters return the DAOs
 * built here for the whole life of the session.
 */
package com.cylerix.android.keepsafe.data.local;

import com.cylerix.android.keepsafe.data.model.GameModel;
import com.cylerix.android.keepsafe.data.model.InformationProtectionApp;
import com.cylerix.android.keepsafe.data.model.InformationProtectionNotification;
import com.cylerix.android.keepsafe.data.model.NotificationCleanApp;
import com.cylerix.android.keepsafe.data.model.NotificationInfo;
import com.cylerix.android.keepsafe.data.model.SecurityScan;
import com.cylerix.android.keepsafe.lock.data.model.HotApp;
import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.cylerix.android.keepsafe.lock.data.model.RecommendedApp;
import com.cylerix.android.keepsafe.lock.data.model.Scene;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * These are per-session clones, and they hold the identity scopes that clear empties; the
     * master's originals are never changed by this class.
     */
    private final DaoConfig gameModelDaoConfig;
    private final DaoConfig informationProtectionAppDaoConfig;
    private final DaoConfig informationProtectionNotificationDaoConfig;
    private final DaoConfig notificationCleanAppDaoConfig;
    private final DaoConfig notificationInfoDaoConfig;
    private final DaoConfig securityScanDaoConfig;
    private final DaoConfig hotAppDaoConfig;
    private final DaoConfig localAppDaoConfig;
    private final DaoConfig recommendedAppDaoConfig;
    private final DaoConfig sceneDaoConfig;

    private final GameModelDao gameModelDao;
    private final InformationProtectionAppDao informationProtectionAppDao;
    private final InformationProtectionNotificationDao informationProtectionNotificationDao;
    private final NotificationCleanAppDao notificationCleanAppDao;
    private final NotificationInfoDao notificationInfoDao;
    private final SecurityScanDao securityScanDao;
    private final HotAppDao hotAppDao;
    private final LocalAppDao localAppDao;
    private final RecommendedAppDao recommendedAppDao;
    private final SceneDao sceneDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's cache apart from the master's map and from other sessions.
        // If the class was never registered in DaoMaster, get returns null and clone throws
        // NullPointerException.
        gameModelDaoConfig = daoConfigMap.get(GameModelDao.class).clone();
        // The type passed from DaoMaster.newSession sets what the scope caches; Session caches
        // loaded entities by key for as long as this session lives.
        gameModelDaoConfig.initIdentityScope(type);

        informationProtectionAppDaoConfig = daoConfigMap.get(InformationProtectionAppDao.class).clone();
        informationProtectionAppDaoConfig.initIdentityScope(type);

        informationProtectionNotificationDaoConfig = daoConfigMap.get(InformationProtectionNotificationDao.class).clone();
        informationProtectionNotificationDaoConfig.initIdentityScope(type);

        notificationCleanAppDaoConfig = daoConfigMap.get(NotificationCleanAppDao.class).clone();
        notificationCleanAppDaoConfig.initIdentityScope(type);

        notificationInfoDaoConfig = daoConfigMap.get(NotificationInfoDao.class).clone();
        notificationInfoDaoConfig.initIdentityScope(type);

        securityScanDaoConfig = daoConfigMap.get(SecurityScanDao.class).clone();
        securityScanDaoConfig.initIdentityScope(type);

        hotAppDaoConfig = daoConfigMap.get(HotAppDao.class).clone();
        hotAppDaoConfig.initIdentityScope(type);

        localAppDaoConfig = daoConfigMap.get(LocalAppDao.class).clone();
        localAppDaoConfig.initIdentityScope(type);

        recommendedAppDaoConfig = daoConfigMap.get(RecommendedAppDao.class).clone();
        recommendedAppDaoConfig.initIdentityScope(type);

        sceneDaoConfig = daoConfigMap.get(SceneDao.class).clone();
        sceneDaoConfig.initIdentityScope(type);

        // Each DAO is built only after every config has its scope, and each one gets its own
        // cloned config and this session.
        gameModelDao = new GameModelDao(gameModelDaoConfig, this);
        informationProtectionAppDao = new InformationProtectionAppDao(informationProtectionAppDaoConfig, this);
        informationProtectionNotificationDao = new InformationProtectionNotificationDao(informationProtectionNotificationDaoConfig, this);
        notificationCleanAppDao = new NotificationCleanAppDao(notificationCleanAppDaoConfig, this);
        notificationInfoDao = new NotificationInfoDao(notificationInfoDaoConfig, this);
        securityScanDao = new SecurityScanDao(securityScanDaoConfig, this);
        hotAppDao = new HotAppDao(hotAppDaoConfig, this);
        localAppDao = new LocalAppDao(localAppDaoConfig, this);
        recommendedAppDao = new RecommendedAppDao(recommendedAppDaoConfig, this);
        sceneDao = new SceneDao(sceneDaoConfig, this);

        // Maps each entity class to its DAO, so the session's generic entity operations find the
        // right DAO from the object's class. An entity class not listed here has no DAO in this
        // session.
        registerDao(GameModel.class, gameModelDao);
        registerDao(InformationProtectionApp.class, informationProtectionAppDao);
        registerDao(InformationProtectionNotification.class, informationProtectionNotificationDao);
        registerDao(NotificationCleanApp.class, notificationCleanAppDao);
        registerDao(NotificationInfo.class, notificationInfoDao);
        registerDao(SecurityScan.class, securityScanDao);
        registerDao(HotApp.class, hotAppDao);
        registerDao(LocalApp.class, localAppDao);
        registerDao(RecommendedApp.class, recommendedAppDao);
        registerDao(Scene.class, sceneDao);
    }
    
    /**
     * Empties the cache of every DAO in this session; objects handed out earlier stay usable, but
     * later loads of the same rows build new objects rather than returning the cached ones.
     */
    public void clear() {
        gameModelDaoConfig.clearIdentityScope();
        informationProtectionAppDaoConfig.clearIdentityScope();
        informationProtectionNotificationDaoConfig.clearIdentityScope();
        notificationCleanAppDaoConfig.clearIdentityScope();
        notificationInfoDaoConfig.clearIdentityScope();
        securityScanDaoConfig.clearIdentityScope();
        hotAppDaoConfig.clearIdentityScope();
        localAppDaoConfig.clearIdentityScope();
        recommendedAppDaoConfig.clearIdentityScope();
        sceneDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the same final DAO instance for as long as this session exists.
     */
    public GameModelDao getGameModelDao() {
        return gameModelDao;
    }

    public InformationProtectionAppDao getInformationProtectionAppDao() {
        return informationProtectionAppDao;
    }

    public InformationProtectionNotificationDao getInformationProtectionNotificationDao() {
        return informationProtectionNotificationDao;
    }

    public NotificationCleanAppDao getNotificationCleanAppDao() {
        return notificationCleanAppDao;
    }

    public NotificationInfoDao getNotificationInfoDao() {
        return notificationInfoDao;
    }

    public SecurityScanDao getSecurityScanDao() {
        return securityScanDao;
    }

    public HotAppDao getHotAppDao() {
        return hotAppDao;
    }

    public LocalAppDao getLocalAppDao() {
        return localAppDao;
    }

    public RecommendedAppDao getRecommendedAppDao() {
        return recommendedAppDao;
    }

    public SceneDao getSceneDao() {
        return sceneDao;
    }

}
