package com.cylerix.android.keepsafe.data.local.helper;

import com.cylerix.android.keepsafe.data.local.GameModelDao;
import com.cylerix.android.keepsafe.data.model.GameModel;

import java.util.List;

/**
 * The game booster's list of added games (one row per package).
 */
public class GameDaoHelper {

    private final DaoManager daoManager;

    public GameDaoHelper() {
        daoManager = DaoManager.getInstance();
    }

    private GameModelDao getDao() {
        return daoManager.getDaoSession().getGameModelDao();
    }

    /** All games, in the order they were added. */
    public List<GameModel> getAll() {
        return getDao().queryBuilder().orderAsc(GameModelDao.Properties.Time, GameModelDao.Properties.Id).list();
    }

    /** Adds a game; a game already in the list is replaced. */
    public long insertGameModel(GameModel model) {
        return getDao().insertOrReplace(model);
    }

    public void delete(GameModel model) {
        getDao().delete(model);
    }

    /** Removes the game of this package, e.g. after the app was uninstalled. */
    public void deleteLocalApp(String packageName) {
        getDao().queryBuilder().where(GameModelDao.Properties.PackageName.eq(packageName))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        getDao().detachAll();
    }

    public GameModel queryForPackageName(String packageName) {
        return getDao().queryBuilder().where(GameModelDao.Properties.PackageName.eq(packageName)).limit(1).unique();
    }

    public boolean hasGame(String packageName) {
        if (packageName == null) {
            return false;
        }
        return getDao().queryBuilder().where(GameModelDao.Properties.PackageName.eq(packageName)).count() > 0;
    }
}
