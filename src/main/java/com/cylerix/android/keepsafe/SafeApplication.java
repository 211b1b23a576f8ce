package com.cylerix.android.keepsafe;

import android.content.Context;
import android.content.res.Configuration;

import com.cylerix.android.keepsafe.data.local.helper.DaoManager;
import com.cylerix.android.keepsafe.util.LocalManageUtil;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.utils.SPHelper;

/**
 * The app's Application: the locale, the first-install time, the databases and the modules.
 */
public class SafeApplication extends BaseApp {
    static final String FIRST_INSTALL_TIME_KEY = "first_install_time_key";
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;

    @Override
    protected void attachBaseContext(Context base) {
        SPHelper.getInstance().init(base);
        super.attachBaseContext(LocalManageUtil.wrapContext(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LocalManageUtil.initLocale(this);
        if (SPHelper.getInstance().getLong(FIRST_INSTALL_TIME_KEY, 0L) == 0L) {
            SPHelper.getInstance().putLong(FIRST_INSTALL_TIME_KEY, System.currentTimeMillis());
        }
        DaoManager.getInstance().init(this);
        com.cylerix.android.rejectcall.data.local.manage.DaoManager.getInstance().init(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocalManageUtil.updateAppLocale(this);
    }

    /** True within the first day after the first install. */
    public static boolean isNewUser() {
        long installed = SPHelper.getInstance().getLong(FIRST_INSTALL_TIME_KEY, System.currentTimeMillis());
        return System.currentTimeMillis() - installed < DAY_MS;
    }

    public static boolean isRecentlyInstalled() {
        return isNewUser();
    }
}
