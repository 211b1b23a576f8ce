/*
 * Helpers for asking Android about other installed and running apps, and for starting them. The
 * usage readers choose their source by API level. Below 21 they walk ActivityManager's process or
 * task lists. From 21 on they replay UsageStatsManager foreground events over a time window.
 * Package lists are deduplicated in first-seen order and leave out the packages in selfPackages,
 * and isSystemPackage and isSystemApplication apply the same flag test as a filter.
 * launchAppWithRetry chains launchApp, a delayed running check and startLauncherActivity, and
 * createGameShortcut asks the launcher to pin a shortcut into MainActivity.
 */
@file:JvmName("AppUtilsKt")

package com.cylerix.android.keepsafe.util

import android.app.ActivityManager
import android.app.PendingIntent
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils

import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat

import com.android.skyunion.bonus.R
import com.cylerix.android.keepsafe.constants.Constants
import com.cylerix.android.keepsafe.constants.TestConstants
import com.cylerix.android.keepsafe.receiver.ShortcutReceiver
import com.cylerix.android.keepsafe.ui.home.MainActivity
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.utils.ApkUtil
import com.skyunion.android.base.utils.DeviceUtils
import com.skyunion.android.base.utils.L
import com.skyunion.android.base.utils.ObjectUtils

import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

/**
 * 自身应用的包名
 */
private val selfPackages = listOf(
    "com.cylerix.android.keepsafe",
    "com.skyunion.android.keeplock"
)

/**
 * Lords Mobile 各渠道的包名
 */
val lordsMobilePackages = listOf(
    "com.syvitia.android.lordsmobile",
    "com.syvitia.ios.lordsmobile",
    "com.syvitia.android.lordsmobilevn",
    "com.syvitia.ios.lordsmobilevn",
    "com.syvitia.lordsmobile.huawei",
    "com.syvitia.samsung.lordsmobile",
    "com.syvitia.android.lordsmobile_cn",
    "com.syvitia.amazon.lordsmobile",
    "com.syvitia.android.lordsmobile_tw",
    "com.syvitia.ios.lordsonlinetw"
)

/**
 * 最近使用的应用
 */
fun getRecentlyUsedApps(context: Context): List<String> {
    // Uses the same eight-hour window as getUsedPackagesLast8Hours, so the two return the same
    // list.
    return getUsedPackages(context, 8)
}

/**
 * 最近一小时使用过的应用
 */
fun getUsedPackagesLastHour(context: Context): List<String> {
    // The window is one hour back from now, that is 3,600,000 ms.
    return getUsedPackages(context, 1)
}

/**
 * 最近8小时使用过的应用
 */
fun getUsedPackagesLast8Hours(context: Context): List<String> {
    return getUsedPackages(context, 8)
}

/**
 * 使用过的应用，排除自身应用
 */
fun getUsedPackages(context: Context, hours: Int): List<String> {
    // The result holds each package once, in the order first seen; the pre-21 branch also drops
    // system packages, while the 21+ branch does not call isSystemPackage.
    val manager: ActivityManager? =
        context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val result = mutableListOf<String>()
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        // API 21以下启用这个方法
        @Suppress("DEPRECATION")
        val runningApps = manager?.runningAppProcesses
        if (!runningApps.isNullOrEmpty()) {
            for (process in runningApps) {
                // Only the first package of each process is looked at.
                val pkg = process.pkgList[0]
                if (TextUtils.isEmpty(pkg) || selfPackages.contains(pkg)) {
                    continue
                }
                if (isSystemPackage(context, pkg)) {
                    continue
                }
                if (result.contains(pkg)) {
                    continue
                }
                result.add(pkg)
            }
        }
    } else {
        // API 21+启用这个方法
        val useStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val end = System.currentTimeMillis()
        // The window ends now and reaches back the given number of hours; for hours = 8 it starts
        // 28,800,000 ms ago.
        val begin = end - TimeUnit.HOURS.toMillis(hours.toLong())
        // One Event is reused, because getNextEvent overwrites it on each pass, so its fields must
        // be read before the next call.
        val event = UsageEvents.Event()
        val events = useStatsManager.queryEvents(begin, end)
        while (events.hasNextEvent()) {
            events.getNextEvent(event)
            // Only moves to the foreground count, so apps that were merely running in the
            // background during the window are not listed.
            if (event.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                val pkg = event.packageName
                LogUtil.log("获取使用过的应用", "pkg为$pkg")
                if (TextUtils.isEmpty(pkg) || selfPackages.contains(pkg)) {
                    continue
                }
                // A linear contains check keeps duplicates out, so a package that came to the
                // front several times is listed at its first appearance.
                if (result.contains(pkg)) {
                    continue
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    result.add(event.packageName)
                } else {
                    result.add(event.packageName)
                }
            }
        }
    }
    return result
}

/**
 * Apps that are running or can run, for when usage access is not granted: the packages of the
 * running processes this app can see, plus every installed non-system app with a launcher entry
 * that has not been force-stopped. Self packages are left out; first-seen order is kept.
 */
fun getRunningPackages(context: Context): List<String> {
    val result = mutableListOf<String>()
    // Visible processes come first, and every package in each process's pkgList is considered,
    // unlike the pre-21 branch of getUsedPackages, which takes only the first.
    val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
    manager?.runningAppProcesses?.forEach { process ->
        process.pkgList?.forEach { pkg ->
            if (!TextUtils.isEmpty(pkg) && !selfPackages.contains(pkg) && !result.contains(pkg)
                && !isSystemPackage(context, pkg)) {
                result.add(pkg)
            }
        }
    }
    val pm = context.packageManager
    // The second pass adds installed apps not already found; an app that is installed, not stopped
    // and has a launch intent is taken as able to run.
    for (info in getAllInstalledPackages(context)) {
        val pkg = info.packageName
        // Packages without applicationInfo are skipped because their flags cannot be read.
        val appInfo = info.applicationInfo ?: continue
        // The app's own package is skipped even when it is not in selfPackages.
        if (selfPackages.contains(pkg) || result.contains(pkg) || pkg == context.packageName) continue
        if (isSystemApplication(appInfo) || appInfo.flags and ApplicationInfo.FLAG_STOPPED != 0) continue
        if (pm.getLaunchIntentForPackage(pkg) == null) continue
        result.add(pkg)
    }
    return result
}

/** The package has been force-stopped or never started; one that is not installed counts as stopped. */
fun isAppStopped(context: Context, pkg: String): Boolean {
    return try {
        // Flags 0 asks for no extra data, and only the FLAG_STOPPED bit is tested.
        val info = context.packageManager.getApplicationInfo(pkg, 0)
        info.flags and ApplicationInfo.FLAG_STOPPED != 0
    } catch (e: PackageManager.NameNotFoundException) {
        true
    }
}

/** The package asks to be started at boot (RECEIVE_BOOT_COMPLETED), i.e. it starts by itself. */
fun hasPermission(context: Context, pkg: String): Boolean {
    // The result is compared against PERMISSION_GRANTED, so an unknown package, which the check
    // reports as denied, gives false.
    return context.packageManager.checkPermission(android.Manifest.permission.RECEIVE_BOOT_COMPLETED, pkg) ==
        PackageManager.PERMISSION_GRANTED
}

/**
 * 获取已安装的程序包名
 */
fun getAllInstalledPackages(context: Context): List<PackageInfo> {
    val result = mutableListOf<PackageInfo>()
    try {
        // Any failure of the query is printed and an empty list is returned, so callers cannot
        // tell a failure from having no packages.
        val packages = context.packageManager.getInstalledPackages(0)
        for (packageInfo in packages) {
            result.add(packageInfo)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return result
}

/**
 * 获取所有应用，排除自身
 */
fun getInstalledPackagesExcludingSelf(context: Context): List<PackageInfo> {
    val result = mutableListOf<PackageInfo>()
    try {
        val packages = context.packageManager.getInstalledPackages(0)
        for (packageInfo in packages) {
            // Only membership in selfPackages is tested, so the running app's own package is kept
            // when it is not listed there.
            if (packageInfo.packageName !in selfPackages) {
                result.add(packageInfo)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return result
}

/**
 * 获取所有的应用，排除 CheckOutAppsUtils 命中的应用
 */
fun getInstalledPackagesFiltered(context: Context): List<PackageInfo> {
    val result = mutableListOf<PackageInfo>()
    try {
        val packages = context.packageManager.getInstalledPackages(0)
        for (packageInfo in packages) {
            // Packages for which CheckOutAppsUtils.isWhitelisted returns true are dropped.
            if (!CheckOutAppsUtils.isWhitelisted(packageInfo.packageName.toString())) {
                result.add(packageInfo)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return result
}

/**
 * 获取所有的非系统应用
 */
fun getInstalledPackagesExcludingSystem(context: Context): List<PackageInfo> {
    val result = mutableListOf<PackageInfo>()
    try {
        val packages = context.packageManager.getInstalledPackages(0)
        for (packageInfo in packages) {
            // isSystemPackage treats packages it cannot look up as non-system, so they are kept.
            if (!isSystemPackage(context, packageInfo.packageName)) {
                result.add(packageInfo)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return result
}

/**
 * 强杀系统后台程序
 */
fun killBackgroundProcess(context: Context, pakageName: String) {
    try {
        // Only the exact string system is skipped; every other name goes to
        // killBackgroundProcesses, and any exception, such as a SecurityException, is printed
        // rather than thrown.
        if ("system" == pakageName) {
            // 不杀 system 进程
            return
        }
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        manager.killBackgroundProcesses(pakageName)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * 判断是否为系统自带应用程序
 * @param pkgName：包名
 */
fun isSystemPackage(context: Context, pkgName: String): Boolean {
    var pkgInfo: PackageInfo? = null

    try {
        // A lookup failure is logged and leaves pkgInfo null, which yields false below.
        pkgInfo = context.packageManager.getPackageInfo(pkgName, 0)
    } catch (e: Throwable) {
        L.printError(e.message, e)
    }

    val isSysApp = if (pkgInfo != null) {
        // 判断是否为系统程序
        val isSysApp = pkgInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM == 1
        // 判断是否为更新的系统程序
        val isSysUpd = pkgInfo.applicationInfo.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP != 0
        isSysApp || isSysUpd
    } else {
        false
    }
    // The log prints the app label, or the text null when the lookup failed.
    LogUtil.log("isSystemApp", pkgInfo?.applicationInfo?.loadLabel(context.packageManager).toString() + ":isSystemApp;" + isSysApp)

    return isSysApp
}

/**
 * 判断是否为系统自带应用程序
 * @param applicationInfo：应用信息
 */
fun isSystemApplication(applicationInfo:ApplicationInfo): Boolean {

    // This is the same test as isSystemPackage, but on an ApplicationInfo already in hand, so no
    // package lookup is needed.
    val isSysApp =   applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM == 1
    // 判断是否为更新的系统程序
    val isSysUpd =  applicationInfo.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP != 0
    return (isSysApp || isSysUpd)
}

/**
 * True when any one of the three DeviceUtils checks is true.
 */
fun isSpecialDevice():Boolean{
return DeviceUtils.hasCustomRom() || DeviceUtils.hasVendorRom()|| DeviceUtils.hasRestrictedRom()
}
/**
 * 获取顶层的包名
 */
fun getTopAppPackage(context: Context): String {
    // Returns an empty string when nothing is found, including when no foreground event falls in
    // the window.
    var pkg = ""
    val manager: ActivityManager? =
        context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    if (Build.VERSION.SDK_INT < 21) {
        // API 21以下启用这个方法
        val runningApps = manager?.getRunningTasks(1)
        if (!runningApps.isNullOrEmpty()) {
            // The pre-21 path asks for one running task and takes the package of its top activity.
            pkg = runningApps[0].topActivity!!.packageName
        }
    } else {
        // API 21+启用这个方法
        val useStatsManager =
            context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val end = System.currentTimeMillis()
        // Looks back 15 minutes, or 15 seconds in test mode, so an app that came to the front
        // earlier than that is not seen.
        val begin = end -
                (if (TestConstants.isTestMode()) TimeUnit.SECONDS.toMillis(15)
                else TimeUnit.MINUTES.toMillis(15))
        val event = UsageEvents.Event()
        val events = useStatsManager.queryEvents(begin, end)
        while (events.hasNextEvent()) {
            events.getNextEvent(event)
            if (event.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                // The value is overwritten on each match, so the package of the last foreground
                // move in the window wins.
                pkg = event.packageName
            }
        }
    }
    LogUtil.log("AlarmService", "getTopApp为$pkg")
    return pkg
}

/**
 * Lists every activity that answers the home intent except com.android.settings, and always
 * appends this app's own package at the end; a failed query is ignored, which leaves just the own
 * package.
 */
fun getHomePackages(context: Context): List<String> {
    val names = mutableListOf<String>()
    val packageManager = context.packageManager
    val intent = Intent(Intent.ACTION_MAIN)
    intent.addCategory(Intent.CATEGORY_HOME)
    try {
        val resolveInfo = packageManager.queryIntentActivities(
            intent,
            PackageManager.MATCH_DEFAULT_ONLY
        )
        for (resInfo in resolveInfo) {
            if (resInfo.activityInfo.packageName != "com.android.settings") {
                val packageName = resInfo.activityInfo.packageName
                names.add(packageName)
            }
        }
    } catch (e: Exception) {
    }
    names.add(context.packageName)
    LogUtil.log("AlarmService", "getHomesPkg为$names")
    return names
}

fun isSamsungGalaxyJ(): Boolean {
    // The manufacturer must equal samsung exactly, and a null model makes both contains checks
    // false.
    return "samsung" == DeviceUtils.getManufacturer()
            && (DeviceUtils.getModel()?.contains("SM-J") == true
            || DeviceUtils.getModel()?.contains("Galaxy J") == true)

}

/**
 * 是否为其他应用的包名
 */
fun isOtherPackage(context: Context, pkgName: String): Boolean {
    // Compares only with context.packageName, not with selfPackages.
    return context.packageName != pkgName
}

/**
 * 打开其他的App，未成功时重试
 */
fun launchAppWithRetry(context: Context?, pkgName: String?, retry: Int) {
    // When launchApp starts the app, a check is posted one second later; if the package is still
    // not running and retry > 0, the whole function runs again with retry - 1, so retry = 2 gives
    // up to three launches one second apart. When launchApp fails, startLauncherActivity is tried
    // once instead.
    if (launchApp(context, pkgName))
        BaseApp.postDelayed({
            // A null context falls back to the BaseApp context, as it does in launchApp.
            val ctx: Any = context ?: BaseApp.getInstance().getContext()
            if (ApkUtil.isAppRunning(ctx as Context, pkgName).not() && retry > 0) {
                L.log("sdfsdfsdfsd234")
                launchAppWithRetry(ctx, pkgName, retry-1)
            }
        }, 1000)
    else startLauncherActivity(context, pkgName)
}
fun launchApp(context: Context?, pkgName: String?): Boolean {
    // A null or empty package returns false without touching the PackageManager.
    if (ObjectUtils.isEmpty(pkgName)) return false
    val ctx: Any = context ?: BaseApp.getInstance().getContext()
    try {
        val packageManager = (ctx as Context).packageManager
        // A missing launch intent and an exception from startActivity both end in false.
        val intent = packageManager.getLaunchIntentForPackage(pkgName!!)
        if (intent != null) {
            L.log("sdfsdfsdfsd1")
            ctx.startActivity(intent)
            L.log("note info ")
            return true
        }
    } catch (e: Exception) {
        L.log("sdfsdfsdfsd11" + e.message)
    }
    return false
}
fun startLauncherActivity(context: Context?, pkgName: String?) {
    val ctx: Any = context ?: BaseApp.getInstance().getContext()
    try {
        // Throws NameNotFoundException for an unknown package, which the catch prints.
        val pi = (ctx as Context).packageManager.getPackageInfo(pkgName, 0)
        val resolveIntent = Intent(Intent.ACTION_MAIN, null)
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        resolveIntent.setPackage(pi.packageName)
        val pi2 = ctx.packageManager.queryIntentActivities(resolveIntent, 0)
        // Takes the first launcher activity found for the package and starts it by explicit
        // component; an empty result makes next() throw, which the catch also handles.
        val ri = pi2.iterator().next()
        if (ri != null) {
            val packageName = ri.activityInfo.packageName
            val className = ri.activityInfo.name
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)

            val cn = ComponentName(packageName, className)
            intent.component = cn
            ctx.startActivity(intent)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * @return 游戏ID
 */
fun getGameId(context: Context): String {
    return try {
        // Reads g_id from the bundled config JSON; bad JSON or a missing key returns an empty
        // string.
        JSONObject(Constants.GAME_CONFIG_JSON).getString("g_id")
    } catch (e: JSONException) {
        e.printStackTrace()
        ""
    }
}

fun createGameShortcut(context: Context?): Boolean {
    val context = (context ?: BaseApp.getInstance().getContext()) as Context
    // Returns false without making a request when the launcher cannot pin shortcuts.
    if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("intent_param_mode", 29)
        intent.action = Intent.ACTION_VIEW
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // CLEAR_TOP together with NEW_TASK brings an existing MainActivity to the top instead of
        // stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // The id is fixed, so repeated requests refer to the same shortcut.
        val shortcutInfo = ShortcutInfoCompat.Builder(context, "game_accelerate_id")
                .setIcon(IconCompat.createWithResource(context, com.ikeepapps.android.novasecurity.R.drawable.icon_game_shortcut))
                .setShortLabel(context.getString(R.string.GameAcceleration_IconName))
                .setIntent(intent)
                .build()

        val shortcutCallbackIntent = Intent(context, ShortcutReceiver::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and its sender is
        // handed to requestPinShortcut so ShortcutReceiver gets a broadcast once the shortcut is
        // pinned.
        val successCallback = PendingIntent.getBroadcast(context, 0, shortcutCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        // True means the request was sent to the launcher, not that the user accepted it.
        return ShortcutManagerCompat.requestPinShortcut(context, shortcutInfo, successCallback.intentSender)
    } else {
        return false
    }
}
