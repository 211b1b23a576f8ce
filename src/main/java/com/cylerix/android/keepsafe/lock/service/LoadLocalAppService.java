/*
 * Keeps a local database of launcher apps in step with what is installed, running each start
 * request on the IntentService worker thread. onCreate puts the service in the foreground and
 * creates the DAO helpers. onHandleIntent queries launcher activities: on the first run it stores
 * them all and seeds a default order of system apps, and on later runs it applies one-time steps
 * and adds new packages or marks removed ones. Default scenes are inserted once, and their names
 * are rewritten on every run. SPHelper flags gate each one-time step, so the order in which they
 * are read and set matters.
 */
package com.cylerix.android.keepsafe.lock.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.android.skyunion.statistics.Crashlytics;
import com.cylerix.android.keepsafe.constants.Constants;
import com.cylerix.android.keepsafe.lock.command.InitAppCommand;
import com.cylerix.android.keepsafe.lock.data.local.helper.LocalAppDaoHelper;
import com.cylerix.android.keepsafe.lock.data.local.helper.RecommendedAppDaoHelper;
import com.cylerix.android.keepsafe.lock.data.local.helper.SceneDaoHelper;
import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.cylerix.android.keepsafe.lock.data.model.Scene;
import com.cylerix.android.keepsafe.lock.util.DataUtil;
import com.cylerix.android.keepsafe.statistics.UpEventUtil;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.ObjectUtils;
import com.skyunion.android.base.utils.PermissionsHelper;
import com.skyunion.android.base.utils.SPHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LoadLocalAppService extends IntentService {

    RecommendedAppDaoHelper recommendedAppDaoHelper;
    LocalAppDaoHelper localAppDaoHelper;
    SceneDaoHelper sceneDaoHelper;
    /**
     * Only read in onStartCommand here; while it is false, the service returns START_NOT_STICKY.
     */
    private boolean redeliverIntent;
    private String tag = "LoadLocalAppService";
    private PackageManager packageManager;
    /**
     * Set when the launcher query throws; onHandleIntent returns early whenever it holds true.
     */
    private AtomicBoolean queryFailed = new AtomicBoolean(false);

    public LoadLocalAppService() {
        // The name passed to IntentService only labels its worker thread.
        super("");
    }


    private void startForegroundNotification() {
        L.log("onStartCommand startForegroundNotification");
        Crashlytics.log(Log.ERROR, "LockApplication", "LoadLocalAppService startForegroundNotification start");
        ForegroundNotificationHelper notificationHelper = new ForegroundNotificationHelper(this);
        // Any Throwable, including one from startForeground, is caught and printed, so onCreate
        // goes on to set up the DAO helpers.
        try {
            // Each call to buildNotification runs builder.build() again, so the object checked
            // here and the one passed below are two separate notifications.
            if (null != notificationHelper.buildNotification()) {
                // startForeground needs a non-zero notification id; 111 identifies this service's
                // notification.
                startForeground(111, notificationHelper.buildNotification());
            }
            Crashlytics.log(Log.ERROR, "LockApplication", "LoadLocalAppService startForegroundNotification end");
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Crashlytics.log(Log.ERROR, "LockApplication", "LoadLocalAppService onCreate");
        startForegroundNotification();

        L.log("LoadLocalAppService onCreate");
        packageManager = getPackageManager();
        recommendedAppDaoHelper = new RecommendedAppDaoHelper(this);
        localAppDaoHelper = new LocalAppDaoHelper(this);
        sceneDaoHelper = new SceneDaoHelper();
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        L.log("LoadLocalAppService onStartCommand");
        Crashlytics.log(Log.ERROR, "LockApplication", "LoadLocalAppService onStartCommand");
        // IntentService.onStart queues the intent, which may be null, for onHandleIntent on its
        // single worker thread, so requests are handled one at a time in arrival order.
        onStart(intent, startId);
        // With redeliverIntent false, the system does not restart the service to redeliver this
        // intent after the process is killed.
        return redeliverIntent ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    @Override
    @WorkerThread
    public void onHandleIntent(@Nullable Intent intent) {
        L.log("LoadLocalAppService onHandleIntent");
        // Both flags are read before anything is written, so the isInitDb branch reflects the
        // state at the start of this run.
        boolean isInitCommended = SPHelper.getInstance().getBoolean("lock_is_init_commended", false);
        boolean isInitDb = SPHelper.getInstance().getBoolean("lock_is_init_db", false);
        if (!isInitCommended) {
            SPHelper.getInstance().putBoolean("lock_is_init_commended", true);
        }
        List<ResolveInfo> resolveInfos = new ArrayList<>();
        // ACTION_MAIN with CATEGORY_LAUNCHER matches activities shown in the launcher; an app with
        // several such activities gives several ResolveInfo entries.
        Intent main = new Intent(Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            resolveInfos = packageManager.queryIntentActivities(main, 0);
        } catch (Exception e) {
            Crashlytics.log("Log PackageManager Exception");
            queryFailed.set(true);
            UpEventUtil.reportEventWithContext("LockShowError", this);
            L.log("LoadLocalAppService PackageManager Exception： " + e.getMessage());
        }
        // Stopping here on a failed query keeps an empty list from reaching the sync below, where
        // diff would be 4 and most stored apps would be marked deleted.
        if (queryFailed.get()) {
            return;
        }
        // isInitDb is true on later runs, which sync incrementally; the else branch is the first
        // run, which does a full insert.
        if (isInitDb) {
            markHomeRecommended();
            initAppState();
            // Incrementally sync the stored app list with the launcher apps currently installed
            List<ResolveInfo> resolveInfos2 = new ArrayList<>();
            resolveInfos2.clear();
            List<LocalApp> localApps = localAppDaoHelper.getAllApps();
            // Runs before the counts are compared, so stored install times are refreshed from the
            // package manager first.
            updateInstallTimes(localApps);
            for (ResolveInfo res : resolveInfos) {
                // Leaves out this app and the package named in the condition, so neither is
                // inserted; the removal pass below skips the same two.
                if (!res.activityInfo.packageName.equals(getPackageName())
                        && !res.activityInfo.packageName.equals("com.google.android.googlequicksearchbox")) {
                    resolveInfos2.add(res);
                }
            }
            // filterApps only affects this count, while the insert and removal passes below use
            // the unfiltered resolveInfos2. Stored rows include entries the query never returns,
            // such as pkgname_recent_app. Example: 40 filtered launcher apps make diff 44. With 42
            // stored rows new apps are looked for, with 47 stored rows removed apps are looked
            // for, and with exactly 44 nothing is done.
            int diff = DataUtil.filterApps(resolveInfos2).size() + 4;
            if (diff > localApps.size()) {
                List<ResolveInfo> installList = new ArrayList<>();
                // Keyed by package name for constant-time lookups; if two stored rows share a
                // package, the later one wins.
                HashMap<String, LocalApp> appMap = new HashMap<>();
                for (LocalApp app : localApps) {
                    appMap.put(app.getPackageName(), app);
                }
                for (ResolveInfo info : resolveInfos2) {
                    if (!appMap.containsKey(info.activityInfo.packageName)) {
                        installList.add(info);
                    }
                }
                try {
                    if (installList.size() != 0) {
                        localAppDaoHelper.saveInstalledApps(installList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed save ends the run here, so scene setup and scene name checks are
                    // skipped until the next intent.
                    return;
                }
            } else if (diff < localApps.size()) {
                // Apps are marked deleted rather than removed. pkgname_recent_app, this app and
                // the excluded package are never marked, since the query list does not contain
                // them.
                List<LocalApp> unistallList = new ArrayList<>();
                HashMap<String, ResolveInfo> appMap = new HashMap<>();
                for (ResolveInfo info : resolveInfos2) {
                    appMap.put(info.activityInfo.packageName, info);
                }
                for (LocalApp app : localApps) {
                    if (!appMap.containsKey(app.getPackageName())
                            && !"pkgname_recent_app".equals(app.getPackageName())
                            && !getPackageName().equals(app.getPackageName())
                            && !"com.google.android.googlequicksearchbox".equals(app.getPackageName())) {
                        unistallList.add(app);
                    }
                }
                if (unistallList.size() != 0) {
                    localAppDaoHelper.markDeleted(unistallList);
                }
            }
        } else {
            try {
                // On the first run the whole query result is saved, without the package exclusions
                // used in the incremental branch.
                localAppDaoHelper.saveInstalledApps(resolveInfos);
                // Ordering runs after the save so that its findByPackageName and getSysAppsByPkg
                // lookups can find the new rows.
                initDefaultSysAppOrder();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                Crashlytics.log("LoadLocalAppService Exception");
                // If either the save or the first ordering call throws, subscribers get code -1
                // and the ordering is tried once more. lock_is_init_db stays false, so the next
                // run repeats the full insert.
                RxBus.getInstance().post(new InitAppCommand(-1));
                L.log("LoadLocalAppService data error " + e.getMessage());
                initDefaultSysAppOrder();
                return;
            }
            L.log("LoadLocalAppService InitAppCommand 0");
            // Subscribers are told of success (code 0) before the flag is saved, so a crash
            // between the two lines makes the next run insert everything again.
            RxBus.getInstance().post(new InitAppCommand(0));
            SPHelper.getInstance().putBoolean("lock_is_init_db", true);
        }
        // The flag defaults to true, so scenes are inserted on the first run that reaches here,
        // and the flag is then cleared.
        if (SPHelper.getInstance().getBoolean("flag_init_scene", true)) {
            initDefaultScenes();
            SPHelper.getInstance().putBoolean("flag_init_scene", false);
        }
        // Runs on every successful pass, unlike the one-time scene insert above.
        fixSceneNames();
        afterHandle();
    }

    /**
     * Runs only when more than 5 stored apps lack a create time, and then rewrites every stored
     * app. A package that is not found keeps its old time and the loop goes on with the rest.
     */
    private void updateInstallTimes(List<LocalApp> localApps) {
        if (localAppDaoHelper.countUnknownCreateTime() > 5) {
            for (final LocalApp lockInfo : localApps) {
                try {
                    // Uses the application context's package manager, not the field set in
                    // onCreate; firstInstallTime is in milliseconds since the epoch.
                    PackageInfo info = BaseApp.getInstance().getContext().getPackageManager().getPackageInfo(lockInfo.getPackageName(), 0);
                    lockInfo.setCreateTime(info.firstInstallTime);
                    localAppDaoHelper.updateApp(lockInfo);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reapplies the system-app order when more than two apps are already shown as system apps.
     * Once per install, it also calls markNotified if the notification listener permission is not
     * held.
     */
    private void initAppState() {
        if (localAppDaoHelper.countShowSys() > 2) {
            L.log("HOME >>> initSysAppOrder");
            initSysAppOrder();
        }
        // Defaults to true and is cleared whether or not the permission was held, so this check
        // happens at most once.
        if (SPHelper.getInstance().getBoolean("init_recommend_apps_notified", true)) {
            if (!PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(), "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")) {
                localAppDaoHelper.markNotified();
            }
            SPHelper.getInstance().putBoolean("init_recommend_apps_notified", false);
        }
    }

    /**
     * One-time step: each package in the home_recommend_list resource that is already stored gets
     * flagged as recommended. Packages that are not stored are skipped and never retried, because
     * the flag is cleared afterwards.
     */
    private void markHomeRecommended() {
        if (SPHelper.getInstance().getBoolean("flag_update_v2_1", true)) {
            List<String> stringList = Arrays.asList(getResources().getStringArray(R.array.home_recommend_list));
            for (String pkgName : stringList) {
                LocalApp localApp = localAppDaoHelper.findByPackageName(pkgName);
                if (ObjectUtils.isNotNull(localApp)) {
                    localApp.setIsRecommended(true);
                    localAppDaoHelper.updateApp(localApp);
                }
            }
            SPHelper.getInstance().putBoolean("flag_update_v2_1", false);
        }
    }

    /**
     * 新建默认场景
     */
    private void initDefaultScenes() {
        // The uid is set to 1, the uid of the default scene inserted below, and saved so it
        // outlasts the process.
        Constants.uid = 1;
        SPHelper.getInstance().putInt("sp_save_uid", Constants.uid);
        // The scene name holds the string resource id as decimal text, not the resolved string;
        // fixSceneNames compares against the same text form.
        Scene scene = new Scene(1, String.valueOf(com.android.skyunion.bonus.R.string.scene_default), 1L, 0);
        Scene scene2 = new Scene(2, String.valueOf(com.android.skyunion.bonus.R.string.scene_visitor), 2L, 1);
        sceneDaoHelper.insertScene(scene);
        sceneDaoHelper.insertScene(scene2);
    }


    /**
     * Rewrites the stored names of scenes 1 and 2 whenever they differ from the current resource
     * id text, so they always carry the id of this build.
     */
    private void fixSceneNames() {
        Scene defaultScene = sceneDaoHelper.getSceneByUid(1);
        // With no scene 1 stored, the method returns before it looks at scene 2.
        if (defaultScene == null) {
            return;
        }
        if (!defaultScene.getName().equals(String.valueOf(com.android.skyunion.bonus.R.string.scene_default))) {
            L.log("name id change " + defaultScene.getName() + " >>> " + String.valueOf(com.android.skyunion.bonus.R.string.scene_default));
            defaultScene.setName(String.valueOf(com.android.skyunion.bonus.R.string.scene_default));
            sceneDaoHelper.updateScene(defaultScene);
        }
        Scene visitorScene = sceneDaoHelper.getSceneByUid(2);

        if (!visitorScene.getName().equals(String.valueOf(com.android.skyunion.bonus.R.string.scene_visitor))) {
            L.log("name id change " + visitorScene.getName() + " >>> " + String.valueOf(com.android.skyunion.bonus.R.string.scene_visitor));
            visitorScene.setName(String.valueOf(com.android.skyunion.bonus.R.string.scene_visitor));
            sceneDaoHelper.updateScene(visitorScene);
        }
    }

    /**
     * Gives system-app shortcuts a fixed order: settings 1, photos or else gallery 2, messaging 3,
     * contacts 4, email and com.google.android.gm 5, com.android.vending 6, and the recent-app
     * entry 7.
     */
    private void initDefaultSysAppOrder() {
        // Once four or more apps are shown as system apps nothing is changed, so repeating this
        // call after a completed setup has no effect.
        if (localAppDaoHelper.countShowSys() >= 4) {
            return;
        }
        LocalApp app = localAppDaoHelper.findByPackageName("com.android.settings");
        if (ObjectUtils.isNotNull(app)) {
            app.setIsShowSys(true);
            app.setOrder(1);
            localAppDaoHelper.updateApp(app);
        }
        L.log("HOME >>> 获取设置");
        // Gallery apps are only looked up when no photos app matched, so at most one of the two
        // groups gets order 2.
        List<LocalApp> galleryApps = localAppDaoHelper.getSysAppsByPkg("photos");
        if (galleryApps != null && galleryApps.size() > 0) {
            for (LocalApp gallery : galleryApps) {
                gallery.setIsRecommended(true);
                gallery.setIsShowSys(true);
                gallery.setOrder(2);
                localAppDaoHelper.updateApp(gallery);
            }
        } else {
            List<LocalApp> galleryApps2 = localAppDaoHelper.getSysAppsByPkg("gallery");
            if (galleryApps2 != null && galleryApps2.size() > 0) {
                for (LocalApp gallery : galleryApps2) {
                    gallery.setIsRecommended(true);
                    gallery.setIsShowSys(true);
                    gallery.setOrder(2);
                    localAppDaoHelper.updateApp(gallery);
                }
            }
        }
        L.log("HOME >>> 相册");
        List<LocalApp> mmsApps = localAppDaoHelper.getSysAppsMatchingEither("mms", "messaging");
        if (mmsApps != null && mmsApps.size() > 0)
        {
            for (LocalApp mms : mmsApps) {
                mms.setIsRecommended(true);
                mms.setIsShowSys(true);
                mms.setOrder(3);
                localAppDaoHelper.updateApp(mms);
            }
        }
        L.log("HOME >>> 短信");
        List<LocalApp> contactsApps = localAppDaoHelper.getSysAppsByPkg("contacts");
        if (contactsApps != null && contactsApps.size() > 0) {
            for (LocalApp contact : contactsApps) {
                contact.setIsShowSys(true);
                contact.setOrder(4);
                localAppDaoHelper.updateApp(contact);
            }
        }
        L.log("HOME >>> 联系人");
        List<LocalApp> emailApps = localAppDaoHelper.getSysAppsByPkg("email");
        if (emailApps != null && emailApps.size() > 0) {
            for (LocalApp email : emailApps) {
                email.setIsShowSys(true);
                email.setOrder(5);
                localAppDaoHelper.updateApp(email);
            }
        }
        // Shares order 5 with the email apps, and only counts when it is flagged as a system app.
        LocalApp gmApp = localAppDaoHelper.findByPackageName("com.google.android.gm");
        if (gmApp != null && gmApp.getIsSysApp()) {
            gmApp.setIsShowSys(true);
            gmApp.setOrder(5);
            localAppDaoHelper.updateApp(gmApp);
        }
        L.log("HOME >>> 邮件");
        LocalApp gp = localAppDaoHelper.findByPackageName("com.android.vending");
        if (gp != null) {
            // Flagged as a system app even if it was not stored as one, so it joins the system
            // list.
            gp.setIsSysApp(true);
            gp.setIsShowSys(true);
            gp.setOrder(6);
            localAppDaoHelper.updateApp(gp);
        }
        L.log("HOME >>> google play");

        // Inserted only when absent, so repeated calls never duplicate it. No installed package
        // backs this row, which is why the removal pass skips it.
        if (localAppDaoHelper.findByPackageName("pkgname_recent_app") == null) {
            LocalApp dynasty = new LocalApp(getResources().getString(com.android.skyunion.bonus.R.string.name_recent_app), "pkgname_recent_app",
                    getString(com.android.skyunion.bonus.R.string.name_recent_app_desc), false, true, 7);
            dynasty.setIsSysApp(true);
            dynasty.setIsShowSys(true);
            localAppDaoHelper.saveApp(dynasty);
        }
        L.log("HOME >>> 多任务");
    }

    /**
     * Same order as initDefaultSysAppOrder but without the count guard, and it does not mark
     * photos or gallery apps as recommended; messaging apps still get the recommended flag.
     */
    private void initSysAppOrder() {
        LocalApp app = localAppDaoHelper.findByPackageName("com.android.settings");
        if (app != null) {
            app.setOrder(1);
            app.setIsShowSys(true);
            localAppDaoHelper.updateApp(app);
        }
        List<LocalApp> galleryApps = localAppDaoHelper.getSysAppsByPkg("photos");
        if (galleryApps != null && galleryApps.size() > 0) {
            for (LocalApp gallery : galleryApps) {
                gallery.setIsShowSys(true);
                gallery.setOrder(2);
                localAppDaoHelper.updateApp(gallery);
            }
        } else {
            List<LocalApp> galleryApps2 = localAppDaoHelper.getSysAppsByPkg("gallery");
            if (galleryApps2 != null && galleryApps2.size() > 0) {
                for (LocalApp gallery : galleryApps2) {
                    gallery.setIsShowSys(true);
                    gallery.setOrder(2);
                    localAppDaoHelper.updateApp(gallery);
                }
            }
        }
        List<LocalApp> mmsApps = localAppDaoHelper.getSysAppsMatchingEither("mms", "messaging");
        if (mmsApps != null && mmsApps.size() > 0)
        {
            for (LocalApp mms : mmsApps) {
                mms.setIsRecommended(true);
                mms.setIsShowSys(true);
                mms.setOrder(3);
                localAppDaoHelper.updateApp(mms);
            }
        }
        List<LocalApp> contactsApps = localAppDaoHelper.getSysAppsByPkg("contacts");
        if (contactsApps != null && contactsApps.size() > 0) {
            for (LocalApp contact : contactsApps) {
                contact.setIsShowSys(true);
                contact.setOrder(4);
                localAppDaoHelper.updateApp(contact);
            }
        }
        List<LocalApp> emailApps = localAppDaoHelper.getSysAppsByPkg("email");
        if (emailApps != null && emailApps.size() > 0) {
            for (LocalApp email : emailApps) {
                email.setIsShowSys(true);
                email.setOrder(5);
                localAppDaoHelper.updateApp(email);
            }
        }
        LocalApp gmApp = localAppDaoHelper.findByPackageName("com.google.android.gm");
        if (gmApp != null && gmApp.getIsSysApp()) {
            gmApp.setIsShowSys(true);
            gmApp.setOrder(5);
            localAppDaoHelper.updateApp(gmApp);
        }
        LocalApp gp = localAppDaoHelper.findByPackageName("com.android.vending");
        if (gp != null) {
            gp.setIsSysApp(true);
            gp.setIsShowSys(true);
            gp.setOrder(6);
            localAppDaoHelper.updateApp(gp);
        }
        // The recent-app entry is only created when missing, so this method can run on every
        // incremental pass without duplicating it.
        if (localAppDaoHelper.findByPackageName("pkgname_recent_app") != null) {
            return;
        }
        LocalApp dynasty = new LocalApp(getResources().getString(com.android.skyunion.bonus.R.string.name_recent_app), "pkgname_recent_app", getString(com.android.skyunion.bonus.R.string.name_recent_app_desc), false, true, 7);
        dynasty.setIsSysApp(true);
        dynasty.setIsShowSys(true);
        localAppDaoHelper.saveApp(dynasty);
    }


    private void afterHandle() {
    }
}
