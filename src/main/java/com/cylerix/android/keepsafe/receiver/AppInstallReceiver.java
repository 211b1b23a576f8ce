/*
 * Keeps an in-memory map of installed apps, keyed by package name, and keeps it in step with
 * package add, replace and remove broadcasts. register listens for those broadcasts at runtime,
 * then scans all installed packages on the computation scheduler to fill the map and sync the
 * notification-clean app table. onReceive updates the map on each install or update and posts an
 * AppInstallCommand on RxBus. On a fresh install it shows the scan dialog. On removal it shows a
 * cleanup notification and drops the app from the map and both databases. The static getters read
 * only the map, so they reflect what the scan and the broadcasts have added so far.
 */
package com.cylerix.android.keepsafe.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.cylerix.android.keepsafe.command.AppInstallCommand;
import com.cylerix.android.keepsafe.constants.Constants;
import com.cylerix.android.keepsafe.data.local.helper.GameDaoHelper;
import com.cylerix.android.keepsafe.data.local.helper.NotificationCleanAppDaoHelper;
import com.cylerix.android.keepsafe.data.model.AppInfo;
import com.cylerix.android.keepsafe.data.model.NotificationCleanApp;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.utils.SPHelper;

import androidx.core.app.NotificationCompat;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 安装卸载监听.
 */

public class AppInstallReceiver extends BroadcastReceiver {

    private static final String TAG = "AppInstallReceiver";
    // app map
    private static Map<String, AppInfo> appInfoMap = new ConcurrentHashMap<>();
    /**
     * Next index for a newly created AppInfo; it is only advanced inside the synchronized
     * putAppInfo.
     */
    private static int appIndex = 0;

    /**
     * Advanced once per uninstall notification, so each gets its own notification id and request
     * code and earlier ones are not replaced.
     */
    private static int notificationIdBase = 10000000;

    public AppInstallReceiver() {
    }

    public static void register(Context context) {
        // These broadcasts carry a package: URI, so the filter matches them only because of the
        // "package" data scheme added below.
        IntentFilter intentFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        intentFilter.addDataScheme("package");
        AppInstallReceiver receiver = new AppInstallReceiver();
        // Registered at runtime, so broadcasts arrive only while this process is alive.
        context.registerReceiver(receiver, intentFilter);
        // The scan runs off the main thread; its result and any error are discarded.
        Observable.just(1)
                .map(integer -> {
                    return scanInstalledApps(context, integer);
                })
                .subscribeOn(Schedulers.computation())
                .subscribe(AppInstallReceiver::onCleanResult, AppInstallReceiver::ignoreError);
    }

    private static Object scanInstalledApps(Context context, Integer integer) throws Exception {
        Log.d("dev", "register: " + Thread.currentThread());
        scanInstalledPackages(context);
        // Returns a value only because map needs one.
        return 0;
    }

    private static void onCleanResult(Object aLong) throws Exception {
    }

    private static void ignoreError(Throwable throwable) throws Exception {
    }

    private static void scanInstalledPackages(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(
                0);
        // With no packages the scan stops here, and the notification-clean table is not synced.
        if (null == pinfo || pinfo.isEmpty()) {
            return;
        }
        for (PackageInfo packageInfo : pinfo) {
            if (TextUtils.isEmpty(packageInfo.packageName) || packageInfo.applicationInfo == null
                    || context.getPackageName().equals(packageInfo.packageName)) {
                // filter self and invalid entries
                continue;
            }
            boolean sys = ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            String from = "";
            try {
                // The installer can be null, for example for a sideloaded app; getNonStoreApps
                // then counts it as non-store.
                from = packageManager.getInstallerPackageName(packageInfo.packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // app直接转为AppInfo
            putAppInfo(
                    packageInfo.packageName,
                    packageInfo.applicationInfo.loadLabel(packageManager).toString(),
                    sys,
                    true,
                    from);
        }

        // The table is synced once, after the whole map is filled.
        syncNotificationCleanApps();
    }

    /**
     * Synchronized because the scan runs on a computation thread while broadcasts update the map
     * on the main thread. When isFirstScan is true every entry becomes a new AppInfo with a new
     * index. When it is false an existing entry is reused, so an app indexed 5 keeps index 5 and
     * its cached icon after an update.
     */
    private static synchronized AppInfo putAppInfo(String packageName, String appName, boolean sys, boolean isFirstScan, String from) {
        if (null == appInfoMap) {
            appInfoMap = new ConcurrentHashMap<>();
        }
        AppInfo appInfo = null;
        if (!isFirstScan) {
            appInfo = appInfoMap.get(packageName);
        }
        if (null == appInfo) {
            appInfo = new AppInfo();
            appInfo.setIndex(appIndex++);
        }
        appInfo.setFrom(from);
        appInfo.setPackageName(packageName);
        appInfo.setAppName(appName);
        appInfo.setSys(sys);
        appInfoMap.put(packageName, appInfo);
        return appInfo;
    }


    /**
     * app是否已安装.
     */
    public static boolean isInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        Context appContext = BaseApp.getInstance().getContext();
        // The scan leaves this app out of the map, so this check is what reports it as installed.
        if (packageName.equals(appContext.getPackageName())) {
            return true;
        }

        if (null == appInfoMap) {
            return false;
        }
        AppInfo appInfo = appInfoMap.get(packageName);
        return appInfo != null;
    }

    /**
     * app名称.
     */
    public static String getAppName(String packageName) {
        if (null == appInfoMap) {
            return null;
        }
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        AppInfo appInfo = appInfoMap.get(packageName);
        if (appInfo != null) {
            return appInfo.getAppName();
        } else {
            return null;
        }
    }

    /*---- get list ----*/


    /**
     * 获取所有app.
     */
    public static List<AppInfo> getAllApps() {
        if (null == appInfoMap) {
            return null;
        }
        List<AppInfo> lst = new ArrayList<>();
        for (AppInfo appInfo : appInfoMap.values()) {
            // The elements are the shared map objects, so resetting selected and notified here
            // also changes lists that callers obtained earlier.
            appInfo.setSelected(false);
            appInfo.setNotified(false);
            lst.add(appInfo);
        }
        return lst;
    }

    /**
     * 获取非系统app.
     */
    public static List<AppInfo> getNonSystemApps() {
        if (null == appInfoMap) {
            return null;
        }
        List<AppInfo> lst = new ArrayList<>();
        for (AppInfo appInfo : appInfoMap.values()) {
            // Only selected is reset here; notified keeps its previous value.
            if (!appInfo.isSys()) {
                appInfo.setSelected(false);
                lst.add(appInfo);
            }
        }
        return lst;
    }

    /**
     * 获取非商店来源app.
     */
    public static List<AppInfo> getNonStoreApps() {
        List<AppInfo> nonSystemAppList = getNonSystemApps();
        List<AppInfo> installFromOtherSourcesList = new ArrayList<>();

        if (nonSystemAppList == null) {
            return installFromOtherSourcesList;
        }

        for (AppInfo appInfo : nonSystemAppList) {
            // "com.android.vending" is the Play Store's installer name; a null or any other
            // installer counts as non-store.
            if (!"com.android.vending".equals(appInfo.getFrom())) {
                installFromOtherSourcesList.add(appInfo);
            }
        }

        return installFromOtherSourcesList;
    }

    /**
     * 通知清理信息同步.
     */
    private static void syncNotificationCleanApps() {
        // Works on a snapshot of the map, so later map changes do not affect this pass.
        List<AppInfo> appInfoList = new ArrayList<>(appInfoMap.values());
        // 初始化推荐通知清理名单
        String[] whiteLabels = Constants.HOT_SOCIAL;
        List<String> whiteLabelsList = Arrays.asList(whiteLabels);
        NotificationCleanAppDaoHelper daoHelper = new NotificationCleanAppDaoHelper(BaseApp.getInstance().getContext());

        List<NotificationCleanApp> currentDbList = daoHelper.loadAll();
        List<NotificationCleanApp> removeList = new ArrayList<>();
        List<NotificationCleanApp> insertList = new ArrayList<>();

        // 开始求集合的差集。本地中存在，但已安装列表中不存在，则删除动作；已安装列表中存在，但本地不存在，则新增动作
        Map<String, NotificationCleanApp> currentDbMap = new ArrayMap<>();
        Map<String, AppInfo> installedApps = new ArrayMap<>();
        // The messaging app is looked up once for each sync.
        AppInfo messagingApp = findMessagingApp();

        // 数据库已有应用
        for (NotificationCleanApp app : currentDbList) {
            currentDbMap.put(app.getPackageName(), app);
        }
        for (AppInfo info : appInfoList) {
            // Only apps not already in the table are candidates; existing rows are never updated.
            if (!currentDbMap.containsKey(info.getPackageName())) {
                // 处理短信默认应用。
                boolean shouldNotify = true;
                boolean recommended;
                if (messagingApp != null && info.getPackageName().equals(messagingApp.getPackageName())) {
                    recommended = true;
                } else {
                    recommended = whiteLabelsList.contains(info.getPackageName());
                }

                // 不在推荐清理名单中的才新增
                if (!recommended && !info.isSys()) {
                    NotificationCleanApp app = new NotificationCleanApp(info.getPackageName(), info.getAppName(), shouldNotify);
                    insertList.add(app);
                }
            }
            // Every scanned app is recorded as installed whether or not it was inserted, so only
            // uninstalled packages are removed below.
            installedApps.put(info.getPackageName(), info);
        }
        // 数据库存在，但已安装不存在
        for (NotificationCleanApp app : currentDbList) {
            if (!installedApps.containsKey(app.getPackageName())) {
                // 我已经被卸载了，执行删除动作
                removeList.add(app);
            }
        }
        // The insert and delete sets cannot overlap: inserts are packages missing from the table,
        // and deletes are packages already in it.
        daoHelper.insert(insertList);
        daoHelper.delete(removeList);
    }

    /**
     * Returns the first launcher package whose name contains "mms" or "messaging" and whose label
     * resolves, or null when none qualifies or the query fails.
     */
    private static AppInfo findMessagingApp() {
        Context context = BaseApp.getInstance().getContext();
        PackageManager packageManager = context.getPackageManager();
        // Starts empty, so a failed query ends the loop at once and returns null.
        List<ResolveInfo> list = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            list = packageManager.queryIntentActivities(intent, 0);
        } catch (Exception e) {
        }
        if (list == null) {
            return null;
        }
        for (ResolveInfo info : list) {
            String packageName = info.activityInfo.packageName;
            if (!packageName.contains("mms") && !packageName.contains("messaging")) {
                continue;
            }
            ApplicationInfo result;
            try {
                result = packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                String name = packageManager.getApplicationLabel(result).toString();
                packageManager.getApplicationIcon(result);
                return new AppInfo(packageName, name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /*---- get app info ----*/

    public static AppInfo getAppInfo(String packageName) {
        if (null == appInfoMap) {
            return null;
        }
        AppInfo appInfo = null;
        if (!TextUtils.isEmpty(packageName)) {
            appInfo = appInfoMap.get(packageName);
        }
        return appInfo;
    }

    /**
     * The icon is cached only through a WeakReference, so after garbage collection it is loaded
     * again from PackageManager and cached again; the method returns null for an unknown package
     * or a failed lookup.
     */
    public static Drawable getAppIcon(String packageName) {
        AppInfo appInfo = getAppInfo(packageName);
        if (appInfo == null) {
            return null;
        }
        if (appInfo.getIcon() != null) {
            Drawable drawable = appInfo.getIcon().get();
            if (drawable != null) {
                return drawable;
            }
        }
        PackageManager packageManager = BaseApp.getInstance().getContext().getPackageManager();
        Drawable drawable = null;
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (info != null) {
                drawable = info.loadIcon(packageManager);
                appInfo.setIcon(new WeakReference<>(drawable));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Uri data = intent.getData();
        // For "package:com.example" the scheme-specific part is "com.example".
        String packageName = data != null ? data.getSchemeSpecificPart() : null;
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(packageName)) {
            return;
        }


        // 是否替换应用
        boolean replacing = intent.getBooleanExtra("android.intent.extra.REPLACING", false);
        if (action.equals("android.intent.action.PACKAGE_ADDED") && !replacing
                || action.equals("android.intent.action.PACKAGE_REPLACED")) {
            // 安装
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = null;
            String appName = null;
            try {
                // If this lookup throws, the map, the table and the bus stay unchanged, but the
                // install dialog below is still shown, with a null name.
                applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                appName = applicationInfo.loadLabel(packageManager).toString();
                boolean sys = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                String from = "";
                try {
                    from = packageManager.getInstallerPackageName(packageName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppInfo appInfo = putAppInfo(packageName, appName, sys,
                        false, from);
                // 重新计算推荐清理，插入新应用记录
                syncNotificationCleanApps();

                AppInstallCommand installCommand = new AppInstallCommand();
                installCommand.isInstall = true;
                installCommand.packageName = packageName;
                installCommand.appInfo = appInfo;
                RxBus.getInstance().post(installCommand);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only a fresh install reaches the dialog; PACKAGE_REPLACED updates the data silently.
            if (action.equals("android.intent.action.PACKAGE_ADDED")) {
                showInstallNotification(context, packageName, appName);
            }
        } else {
            if (action.equals("android.intent.action.PACKAGE_REMOVED")
                    && !replacing) {// 卸载
                // The name is read before the entry is removed, so the notification can still show
                // it.
                AppInfo appInfo = appInfoMap.get(packageName);
                String appName = null;
                if (appInfo != null) {
                    appName = appInfo.getAppName();
                }
                // isSys is passed as false, so only the "no longer remind" setting can suppress
                // this notification.
                showUninstallNotification(context, packageName, appName, null, false);
                appInfoMap.remove(packageName);
                // Package removal is also carried into the notification-clean table and the game
                // table, so neither keeps rows for the uninstalled app.
                new NotificationCleanAppDaoHelper(BaseApp.getInstance().getContext()).remove(packageName);
                new GameDaoHelper().deleteLocalApp(packageName);
                AppInstallCommand installCommand = new AppInstallCommand();
                installCommand.isInstall = false;
                installCommand.packageName = packageName;
                RxBus.getInstance().post(installCommand);
            }
        }

    }

    private void showInstallNotification(Context context, String packageName,
                                         String appName) {
        showNotification(context, packageName, appName, true);
    }

    /**
     * Offers to clean what the removed app left behind; a tap goes through
     * AppInstallNotificationClickReceiver to the junk clean. Off once the user chose "no longer remind".
     */
    private void showUninstallNotification(Context context,
                                           String packageName, String appName, String realPackages,
                                           boolean isSys) {
        // Returns before the id counter moves, so ids are used only by notifications actually
        // shown.
        if (isSys || SPHelper.getInstance().getBoolean("app_uninstall_no_longer_remind", false)) {
            return;
        }
        Intent click = new Intent(context, AppInstallNotificationClickReceiver.class);
        // With extra_is_install false, a tap makes AppInstallNotificationClickReceiver open
        // MainActivity rather than delete anything.
        click.putExtra("extra_is_install", false);
        click.putExtra("extra_pkg_name", packageName);
        click.putExtra("extra_app_name", appName);
        int id = notificationIdBase++;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 26 is Android O, the first version that needs a notification channel.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("channel_id_app_install",
                    "app_install", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Uses the package name when no label is known, for example when the app was never in the
        // map.
        String text = context.getString(com.android.skyunion.bonus.R.string.Uninstall_Dialoge,
                TextUtils.isEmpty(appName) ? packageName : appName);
        Notification notification = new NotificationCompat.Builder(context, "channel_id_app_install")
                .setSmallIcon(com.ikeepapps.android.novasecurity.R.drawable.ic_notification_small_trash)
                .setContentTitle(context.getString(com.android.skyunion.bonus.R.string.CleanUp))
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        manager.notify(id, notification);
    }

    private void showNotification(Context context, String packageName, String appName,
                                  boolean isInstall) {
        com.cylerix.android.keepsafe.ui.dialog.AppInstallScanDialog.show(context, packageName, appName, isInstall);
    }
}
