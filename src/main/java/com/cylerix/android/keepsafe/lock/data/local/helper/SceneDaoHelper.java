/*
 * Thin greenDAO access to Scene rows through the shared DaoManager session: insert-or-replace,
 * update by entity, and lookup by uid.
 */
package com.cylerix.android.keepsafe.lock.data.local.helper;

import com.cylerix.android.keepsafe.data.local.SceneDao;
import com.cylerix.android.keepsafe.data.local.helper.DaoManager;
import com.cylerix.android.keepsafe.lock.data.model.Scene;

import java.util.List;

public class SceneDaoHelper {

    private DaoManager daoManager;

    {
        daoManager = DaoManager.getInstance();
    }

    public void insertScene(Scene scene) {
        daoManager.getDaoSession().insertOrReplace(scene);
    }

    public void updateScene(Scene scene) {
        daoManager.getDaoSession().update(scene);
    }

    /**
     * The uid is boxed into an Integer for the condition. Returns the first matching row, or null
     * when there is none.
     */
    public Scene getSceneByUid(int uid) {
        List<Scene> scenes = daoManager.getDaoSession().queryBuilder(Scene.class)
                .where(SceneDao.Properties.Uid.eq(Integer.valueOf(uid)))
                .list();
        if (scenes != null && scenes.size() > 0) {
            return scenes.get(0);
        } else {
            return null;
        }
    }

}
