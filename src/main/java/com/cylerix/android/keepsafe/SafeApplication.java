package com.cylerix.android.keepsafe;

import android.content.Context;
import android.content.res.Configuration;

import com.cylerix.android.keepsafe.constants.Constants;
import com.cylerix.android.keepsafe.data.local.helper.DaoManager;
import com.cylerix.android.keepsafe.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.statistics.UserEventUtil;
import com.cylerix.android.keepsafe.statistics.event.CrashEvent;
import com.cylerix.android.keepsafe.util.CustomACRACrashSend;
import com.cylerix.android.keepsafe.util.LocalManageUtil;
import com.google.gson.JsonParser;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.common.UserModel;
import com.skyunion.android.base.utils.SPHelper;
import com.syvitia.libs.base.utils.IGGLibUtils;
import com.syvitia.libs.statistics.IGGAgent;

/**
 * The app's Application: the locale, the first-install time, the databases and the modules.
 */
public class SafeApplication extends BaseApp {
    static final String FIRST_INSTALL_TIME_KEY = "first_install_time_key";
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;
    /** The statistics server the agent posts to unless the setting "statistics.url" names another. */
    static final String STATISTICS_URL = "https://stats.example/statistics/collect";

    @Override
    protected void attachBaseContext(Context base) {
        SPHelper.getInstance().init(base);
        LocalManageUtil.syncSystemLocale(base);
        super.attachBaseContext(LocalManageUtil.wrapContext(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // AndroidUtilCode is started by its own manifest provider, which this app's manifest (no merge) lacks.
        com.blankj.utilcode.util.Utils.init(this);
        // Firebase too: on a device its manifest provider starts it; a new install's push token then reaches FCMService.
        com.google.firebase.FirebaseApp.initializeApp(this);
        LocalManageUtil.initLocale(this);
        if (SPHelper.getInstance().getLong(FIRST_INSTALL_TIME_KEY, 0L) == 0L) {
            SPHelper.getInstance().putLong(FIRST_INSTALL_TIME_KEY, System.currentTimeMillis());
        }
        DaoManager.getInstance().init(this);
        com.cylerix.android.rejectcall.data.local.manage.DaoManager.getInstance().init(this);
        new com.cylerix.android.safebox.SafeboxApp().initModuleApp(this);
        new com.cylerix.android.safebox.SafeboxApp().initModuleData(this);
        com.android.skyunion.component.ComponentFactory.getInstance().setRejectCallProvider(new com.cylerix.android.rejectcall.provider.RejectCallProvider());
        com.android.skyunion.component.ComponentFactory.getInstance().getRejectCallProvider().initRejectCall(this);
        com.android.skyunion.component.ComponentFactory.getInstance().setBatteryProvider(new com.cylerix.android.battery.provider.BatteryProvider());
        initStatistics();
        com.skyunion.android.base.service.DaemonEnv.initialize(this, com.cylerix.android.keepsafe.service.KeepLiveService.class, com.skyunion.android.base.service.DaemonEnv.DEFAULT_WAKE_UP_INTERVAL);
        com.cylerix.android.keepsafe.receiver.AppInstallReceiver.register(this);
        com.android.skyunion.bonus.core.BonusCenter.INSTANCE.setRetrofit(com.cylerix.android.keepsafe.data.DataManager.getInstance().getRetrofit()).setWithdrawalConfig(new com.cylerix.android.keepsafe.ui.bonus.KeepSafeWithrawalConfig()).setHeaders((java.util.Map) com.cylerix.android.keepsafe.ui.bonus.KeepSafeRes.INSTANCE.getTaskDescriptions()).setCommonParams(com.cylerix.android.keepsafe.ui.bonus.KeepSafeRes.INSTANCE.getIconUrls()).addMsgObserver(new com.cylerix.android.keepsafe.ui.bonus.KeepSafeObserver()).setEventReporter(new com.cylerix.android.keepsafe.ui.bonus.KeepSafeEventReport());
    }

    /** Statistics agent (its server URL from the setting "statistics.url"), the bound user id, and last run's crash log. */
    private void initStatistics() {
        CustomACRACrashSend.install(this);
        IGGAgent.getInstance().init(this, System.getProperty("statistics.url", STATISTICS_URL),
                Constants.languageParam, "google_play",
                IGGLibUtils.getAppId(this), IGGLibUtils.getAppKey(this),
                JsonParser.parseString(Constants.GAME_CONFIG_JSON).getAsJsonObject().get("g_id").getAsString());
        UserModel user = SPHelper.getInstance().getObject("user_bean_key", UserModel.class);
        if (user != null && user.user_id != null && !user.user_id.isEmpty()) {
            UpEventUtil.setUserId(user.user_id);
        }
        UpEventUtil.logAppOpen();
        UserEventUtil.logBaseEvent(new CrashEvent());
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
