package com.cylerix.android.keepsafe.lock.data.local.helper;

import android.content.Context;

import com.cylerix.android.keepsafe.data.local.helper.DaoManager;

/**
 * Access to the table of apps recommended for locking (RecommendedApp).
 */
public class RecommendedAppDaoHelper {

    private final DaoManager daoManager;

    public RecommendedAppDaoHelper(Context context) {
        daoManager = DaoManager.getInstance();
        daoManager.init(context);
    }
}
