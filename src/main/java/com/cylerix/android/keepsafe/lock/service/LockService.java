/*
 * Watches which app is in the foreground and covers apps marked as locked in the local database
 * with an unlock prompt, either the UnlockView overlay or UnLockActivity. init loads the lock mode
 * and the last locked package from SPHelper, registers broadcast receivers and RxBus
 * subscriptions, and startWorkThread then polls every 100 ms. Each tick, checkForegroundApp reads
 * the top package and dispatchLockByMode hands it to one of four policies chosen by lockMode, each
 * of which may end in showUnlockForApp. Wi-Fi, Bluetooth and recent-apps events go through
 * dispatchSysLock, which sets static suspension flags that the receiver and command handlers check
 * before prompting. onServiceKilled stops polling and unregisters what init registered.
 */
package com.cylerix.android.keepsafe.lock.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.android.skyunion.bonus.R;
import com.cylerix.android.keepsafe.command.ChargeCommand;
import com.cylerix.android.keepsafe.command.ExitCommand;
import com.cylerix.android.keepsafe.command.RecentappsCommand;
import com.cylerix.android.keepsafe.command.SendNoteCommand;
import com.cylerix.android.keepsafe.constants.Constants;
import com.cylerix.android.keepsafe.lock.command.AccessCommand;
import com.cylerix.android.keepsafe.lock.command.BluetoothDisableFailCommand;
import com.cylerix.android.keepsafe.lock.command.BluetoothEnableFailCommand;
import com.cylerix.android.keepsafe.lock.command.CancelVipNotificationCommand;
import com.cylerix.android.keepsafe.lock.command.InitShortcutCommand;
import com.cylerix.android.keepsafe.lock.command.ResetUnlockViewCommand;
import com.cylerix.android.keepsafe.lock.command.Rouse2StartCommand;
import com.cylerix.android.keepsafe.lock.command.ShortcutToCloseCommand;
import com.cylerix.android.keepsafe.lock.command.ShortcutToOpenCommand;
import com.cylerix.android.keepsafe.lock.command.SuccessCommand;
import com.cylerix.android.keepsafe.lock.command.UpdateNoteCommand;
import com.cylerix.android.keepsafe.lock.command.WifiDisableFailCommand;
import com.cylerix.android.keepsafe.lock.command.WifiEnableFailCommand;
import com.cylerix.android.keepsafe.lock.data.local.helper.HotAppDaoHelper;
import com.cylerix.android.keepsafe.lock.data.local.helper.LocalAppDaoHelper;
import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.cylerix.android.keepsafe.lock.data.model.PassWordModel;
import com.cylerix.android.keepsafe.lock.data.model.TopAppInfo;
import com.cylerix.android.keepsafe.lock.ui.UnLockActivity;
import com.cylerix.android.keepsafe.lock.util.LockUtil;
import com.cylerix.android.keepsafe.lock.view.UnlockView;
import com.cylerix.android.keepsafe.receiver.BatteryReceiver;
import com.cylerix.android.keepsafe.receiver.HomeWatcherReceiver;
import com.cylerix.android.keepsafe.receiver.NetWorkStateReceiver;
import com.cylerix.android.keepsafe.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.util.PermissionUtilKt;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.utils.CommonUtil;
import com.skyunion.android.base.utils.DeviceUtils;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.ObjectUtils;
import com.skyunion.android.base.utils.PermissionsHelper;
import com.skyunion.android.base.utils.SPHelper;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class LockService {

    /**
     * Static so it can be read without the instance; onConfigurationChanged sets it to "portrait"
     * or "landscape".
     */
    public static String screenOrientation = "portrait";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile LockService instance;

    private WifiManager wifiManager;
    private BluetoothAdapter bluetoothAdapter;
    Context context;

    /**
     * Only the context passed on the first call is kept; the context argument of every later call
     * is ignored.
     */
    public static LockService getInstance(Context context) {
        if (instance == null) {
            synchronized (LockService.class) {
                if (instance == null) {
                    instance = new LockService(context);
                }
            }
        }
        return instance;
    }

    /**
     * Only stores the context; init must run before the other methods, because the managers, DAOs
     * and receivers are null until then.
     */
    public LockService(Context context) {
        this.context = context;
    }

    /**
     * Loaded from "lock_property" with default 1; values 1 to 4 pick a policy in both
     * dispatchLockByMode and dispatchSysLock, and any other value makes both do nothing.
     */
    public static int lockMode;
    /**
     * While true, the Wi-Fi state prompt is skipped; setLockFlag stores the inverse of "lock
     * needed" here, and resetLockFlags and the Wi-Fi revert handlers clear it.
     */
    public static boolean wifiLockSuspended = false;
    /**
     * Same rule as the Wi-Fi flag, for Bluetooth state changes.
     */
    public static boolean bluetoothLockSuspended = false;
    /**
     * Same rule as the Wi-Fi flag, for the recent-apps prompt in onRecentAppsCommand.
     */
    public static boolean recentAppsLockSuspended = false;
    /**
     * Set through setLockFlag for the "com.android.answering" key and cleared by resetLockFlags.
     */
    public static boolean callLockSuspended = false;
    /**
     * Mirrors the charging state from the last ChargeCommand.
     */
    public static boolean chargingLock = false;
    /**
     * Static copy of the stop state: refreshLockStatus copies it from "lock_status_stop", and the
     * shortcut commands set it directly.
     */
    public static boolean lockStatusStopped;
    public static int lockState;

    /**
     * Set true once an unlock UI has been requested, and cleared whenever a policy sees home, a
     * switch to another app, or an app that is not locked.
     */
    private boolean unlockPending = false;
    public static int displayMode;
    /**
     * 锁方式改变时，上一次锁方式
     */
    private int lastLockMode;
    private LocalAppDaoHelper localAppDao;
    private HotAppDaoHelper hotAppDao;
    /**
     * The polling subscription; being non-null and not disposed is how the screen-on branch
     * decides that polling is already active.
     */
    Disposable workDisposable;
    private ActivityManager activityManager;
    /**
     * Created lazily and reused across prompts; set to null by ResetUnlockViewCommand and
     * startUnlockActivity so that the next overlay prompt builds a new view.
     */
    private volatile UnlockView unlockView;
    private ServiceReceiver serviceReceiver;
    private NetWorkStateReceiver netWorkStateReceiver;
    private HomeWatcherReceiver homeWatcherReceiver;
    private BatteryReceiver batteryReceiver;
    /**
     * Set to true in onServiceKilled.
     */
    private AtomicBoolean serviceKilled = new AtomicBoolean(false);
    /**
     * Cleared by the Wi-Fi revert handlers so the state broadcast caused by the revert raises no
     * prompt; each ENABLED or DISABLED broadcast sets it back to true, so only that one broadcast
     * is swallowed.
     */
    private boolean wifiCanShowLock = true;
    /**
     * Unlike the Wi-Fi flag, these two Bluetooth flags stay false after a revert until a
     * SuccessCommand sets them back to true.
     */
    private boolean bluetoothOnCanShowLock = true;
    private boolean bluetoothOffCanShowLock = true;
    /**
     * Time of the last detected switch between non-home apps, written by checkForegroundApp and
     * handleLeaveApp.
     */
    long appSwitchTime;
    /**
     * Time of the most recent tick that saw a home app in front.
     */
    long homeTime;
    HashMap<String, Object> lockCache = new HashMap<>();
    /**
     * Packages that answer the HOME intent; the lock policies refill it lazily whenever it is
     * empty.
     */
    List<String> homeAppPackages = new ArrayList<>();

    /**
     * True while the polling subscription is active; handleLockError clears it when the stream
     * fails.
     */
    private static boolean running;

    public static boolean isRunning() {
        return running;
    }

    private void initSharedPrefs() {
    }

    /**
     * The last foreground package that the policies found to be not locked.
     */
    private String pendingLockPkg = "";
    /**
     * Both runnables are kept as fields so that removeCallbacks in onCancelVipNotification matches
     * the same instances that were posted.
     */
    private Runnable vipNoticeNow = LockService::showVipNotice;
    private Runnable vipNoticeDelayed = LockService::showVipNoticeDelayed;

    /**
     * Order matters: the DAOs come first because hasLockedApps and the policies use them;
     * lastLockMode copies lockMode so the first dispatchSysLock sees no mode change; lastApp is
     * restored from "last_app" so the previous app is still known after a restart; the managers
     * are set before the receivers and RxBus handlers that use them are registered.
     */
    public void init() {
        initDaoHelpers();
        Constants.uid = SPHelper.getInstance().getInt("sp_save_uid", 0);
        initSharedPrefs();
        lockMode = SPHelper.getInstance().getInt("lock_property", 1);
        lastLockMode = lockMode;
        lastApp = SPHelper.getInstance().getString("last_app", "");
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        homeAppPackages = queryHomeApps();
        registerReceivers();
        registerNetReceiver();
        registerRxBusListeners();
    }

    /**
     * Creates the DAO if onServiceKilled has dropped it, so the check in startWorkThread also
     * works after a restart.
     */
    private boolean hasLockedApps() {
        if (localAppDao == null) {
            localAppDao = new LocalAppDaoHelper(context);
        }
        return localAppDao.hasLockedSlots();
    }

    /**
     * Does nothing unless polling is active; clearing running lets a later startWorkThread, for
     * example on screen on, subscribe again.
     */
    public void stopWorkThread() {
        if (workDisposable != null && !workDisposable.isDisposed()) {
            L.log("LockService  stopWorkThread ");
            running = false;
            workDisposable.dispose();
            workDisposable = null;
            System.gc();
        }
    }

    /**
     * Polling starts only if all of these hold: it is not already running, the lock permission is
     * granted, the extra background-popup permission is granted on devices that need it, a gesture
     * password is saved under "sp_gesture_lock", at least one app is locked, and usage-stats
     * access is granted. Otherwise running stays false and nothing is scheduled.
     */
    public void startWorkThread() {
        L.log("LockService  startWorkThread " + running);
        if (running) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!LockUtil.hasLockPermission(BaseApp.getInstance().getContext())) {
                return;
            }
            if (DeviceUtils.requiresExtraPermission() && !PermissionUtilKt.hasBackgroundPopupPermission(BaseApp.getInstance().getContext())) {
                return;
            }
        }
        PassWordModel passWordModel = SPHelper.getInstance().getObject("sp_gesture_lock", PassWordModel.class);
        if (passWordModel != null && hasLockedApps()
                && PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(), Manifest.permission.PACKAGE_USAGE_STATS)) {
            // Observable.interval emits on RxJava's computation scheduler, so every tick runs off
            // the main thread; this is why the overlay is shown through BaseApp.runOnUiThread.
            workDisposable = Observable.interval(100, TimeUnit.MILLISECONDS)
                    .subscribe(this::checkForegroundApp,
                            LockService::handleLockError);
            // Derived from the subscription itself, so a subscription that has already been
            // disposed is not reported as running.
            running = workDisposable != null && !workDisposable.isDisposed();
            L.log("LockService  isRuning " + running);
        } else {
            L.log("LockService  startWorkThread 条件不满足");
        }
    }

    /**
     * Runs on every tick. The first package that is neither this app nor a home app seeds
     * currentApp and appSwitchTime once. The lock policy runs before handleLeaveApp, so it still
     * sees the state from the previous tick. An empty package is passed on anyway, and both
     * callees return at once in that case.
     */
    private void checkForegroundApp(Long aLong) throws Exception {
        String topAppPkgName = getForegroundPackage(context, activityManager);
        if (!TextUtils.isEmpty(topAppPkgName) && !isSelfPackage(topAppPkgName) && !homeAppPackages.contains(topAppPkgName) && !topAppPkgName.contains("launcher")) {
            if (awaitingFirstApp) {
                currentApp = topAppPkgName;
                appSwitchTime = System.currentTimeMillis();
                awaitingFirstApp = false;
            }
        }
        dispatchLockByMode(topAppPkgName);
        handleLeaveApp(topAppPkgName);
    }

    /**
     * True until checkForegroundApp has seen its first real app; while currentApp is still null,
     * handleLeaveApp does not track switches.
     */
    boolean awaitingFirstApp = true;

    /**
     * Copies the "lock_status_stop" preference into the static lockStatusStopped, then refreshes
     * in both branches.
     */
    private void refreshLockStatus() {
        if (SPHelper.getInstance().getBoolean("lock_status_stop", false)) {
            lockStatusStopped = true;
            refreshLockState();
        } else {
            lockStatusStopped = false;
            refreshLockState();
        }
    }

    private void refreshLockState() {
    }

    private void initDaoHelpers() {
        localAppDao = new LocalAppDaoHelper(context);
        hotAppDao = new HotAppDaoHelper();
    }

    /**
     * Uses its own receiver for connectivity changes; a failure is only logged and does not stop
     * init.
     */
    private void registerNetReceiver() {
        //注册
        try {
            netWorkStateReceiver = new NetWorkStateReceiver();
            IntentFilter mFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(netWorkStateReceiver, mFilter);
        } catch (Exception e) {
            L.log(e.getMessage());
        }
    }

    /**
     * All three registrations share one try block, so an exception while registering one receiver
     * skips the ones after it; onServiceKilled unregisters all of them.
     */
    private void registerReceivers() {
        try {
            serviceReceiver = new ServiceReceiver();
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(Intent.ACTION_SCREEN_ON);
            mFilter.addAction(Intent.ACTION_SCREEN_OFF);
            mFilter.addAction(Intent.ACTION_USER_PRESENT);
            mFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
            mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            mFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            mFilter.addAction("android.net.wifi.STATE_CHANGE");
            mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            // A broadcast with this custom action relaunches the app through CommonUtil.launchApp,
            // handled at the end of onReceive.
            mFilter.addAction("com.cylerix.android.keepsafe");
            context.registerReceiver(serviceReceiver, mFilter);

            homeWatcherReceiver = new HomeWatcherReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(homeWatcherReceiver, filter);

            batteryReceiver = new BatteryReceiver();
            IntentFilter batteFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            context.registerReceiver(batteryReceiver, batteFilter);
        } catch (Exception ignored) {
            L.log(ignored.getMessage());
        }
    }

    /**
     * Inner, non-static class, so it can read and change the service's fields and call its methods
     * directly.
     */
    public class ServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            L.log("onReceive  action: " + action);

            // dispatchSysLock runs first so the Bluetooth suspension flag reflects the current
            // lock mode before it is tested. A prompt needs "listener_bluetooth" on and
            // "lock_status_stop" off, and only STATE_OFF and STATE_ON raise one; the transitional
            // states are only logged.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                dispatchSysLock("bluetooth");
                if (bluetoothLockSuspended) return;
                if (SPHelper.getInstance().getBoolean("listener_bluetooth", false)
                        && !SPHelper.getInstance().getBoolean("lock_status_stop", false)) {
                    if (bluetoothLockSuspended) return;
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            L.log("BlueManager onReceive---------STATE_OFF");
                            if (bluetoothOffCanShowLock) {
                                notifyBluetoothOff();
                            }
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            L.log("BlueManager onReceive---------STATE_TURNING_OFF");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            L.log("BlueManager onReceive---------STATE_ON");
                            if (bluetoothOnCanShowLock) {
                                notifyBluetoothOn();
                            }
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            L.log("BlueManager onReceive---------STATE_TURNING_ON");
                            break;
                        default:
                            break;
                    }
                }
            }

            // WIFI_STATE_CHANGED is a sticky broadcast, so registering the receiver delivers the
            // current state at once. While wifiStateReceived is still false, that first delivery
            // raises no prompt, because it reports the current state and not a change.
            if ("android.net.wifi.WIFI_STATE_CHANGED".equals(action)) {
                dispatchSysLock("wifi");
                if (wifiLockSuspended) return;

                if (SPHelper.getInstance().getBoolean("listener_wifi", false)
                        && !SPHelper.getInstance().getBoolean("lock_status_stop", false)) {
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                    L.log("WIFI_STATE start wifiCanShowLock = " + wifiCanShowLock);
                    switch (wifiState) {
                        case WifiManager.WIFI_STATE_DISABLING:
                            L.log("WIFI_STATE_DISABLING");
                            break;
                        case WifiManager.WIFI_STATE_DISABLED:
                            L.log("WIFI_STATE_DISABLED");
                            if (wifiCanShowLock && wifiStateReceived) {
                                notifyWifiDisabled();
                            }
                            wifiCanShowLock = true;
                            break;
                        case WifiManager.WIFI_STATE_ENABLING:
                            L.log("WIFI_STATE_ENABLING");
                            break;
                        case WifiManager.WIFI_STATE_ENABLED:
                            L.log("WIFI_STATE_ENABLED");
                            if (wifiCanShowLock && wifiStateReceived) {
                                notifyWifiEnabled();
                            }
                            wifiCanShowLock = true;
                            break;
                        case WifiManager.WIFI_STATE_UNKNOWN:
                            L.log("WIFI_STATE_UNKNOWN");

                            break;
                        default:
                            break;
                    }
                    // Set only when the listener preference is on and locking is not stopped; if
                    // "listener_wifi" is off, the flag stays false, and the first broadcast after
                    // the user turns the listener on is also swallowed.
                    wifiStateReceived = true;
                    L.log("WIFI_STATE end wifiCanShowLock = " + wifiCanShowLock);
                }
            }


            // Screen off clears every per-app unlock flag, so each locked app prompts again after
            // the next screen on. It also writes "sys_screen_off", which handleScreenOff reads in
            // mode 2, and stops polling. Screen on restarts polling only when no active
            // subscription exists.
            switch (action) {
                case Intent.ACTION_SCREEN_OFF:
                    L.log("LockService  screen off listener");
                    if (localAppDao != null) {
                        localAppDao.clearAllSetUnLock();
                    }
                    UnlockView.pendingUnlock = false;
                    SPHelper.getInstance().putBoolean("is_screen_off", true);
                    SPHelper.getInstance().putBoolean("sys_screen_off", true);
                    stopWorkThread();
                    break;
                case Intent.ACTION_SCREEN_ON:
                    SPHelper.getInstance().putBoolean("is_screen_off", false);
                    if (workDisposable != null && !workDisposable.isDisposed()) {
                    } else {
                        startWorkThread();
                    }
                    break;
                case Intent.ACTION_LOCALE_CHANGED:
                    RxBus.getInstance().post(new SendNoteCommand());
                    break;
                case "com.cylerix.android.keepsafe":
                    CommonUtil.launchApp(context, context.getPackageName());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles the home key and does nothing unless polling is active. It closes a recent-apps
     * prompt. If any prompt is showing and the mode is 1, it first marks the package saved under
     * "last_app" as unlocked, then closes the view.
     */
    private void onExitCommand(ExitCommand s) throws Exception {
        if (!isRunning()) return;
        L.log("LockService home key down ExitCommand");
        Constants.uid = SPHelper.getInstance().getInt("sp_save_uid", 1);
        if (unlockView != null && unlockView.isRecentApp()) {
            unlockView.scheduleClose();
        }
        if (unlockView != null && unlockView.isShowing()) {
            String pkgName = SPHelper.getInstance().getString("last_app", "");
            if (localAppDao != null && lockMode == 1) {
                localAppDao.setUnLockByPkg(pkgName, true);
            }
            unlockView.scheduleClose();
        }
    }

    private static void handleExitError(Throwable throwable) throws Exception {
        L.log("悬浮窗解锁页异常:" + throwable.getMessage());
    }

    /**
     * Does nothing while the view shows an incoming-call prompt. Otherwise it closes any showing
     * prompt, updates the recent-apps flag through dispatchSysLock with the pseudo-package
     * "pkgname_recent_app", and then attaches a recent-apps prompt when the listener is on,
     * overlay permission is granted and locking is not stopped. This path does not go through
     * showUnlockForApp, so BaseApp.isUnlocked is not checked.
     */
    private void onRecentAppsCommand(RecentappsCommand s) throws Exception {
        L.log("recentapps key down");
        if (unlockView != null && unlockView.isIncomingCallApp()) {
            return;
        }
        if (unlockView != null && unlockView.isShowing()) {
            unlockView.closeUnlockView();
            L.log("recentapps closeUnLockView");
        }
        dispatchSysLock("pkgname_recent_app");
        if (recentAppsLockSuspended) return;
        if (SPHelper.getInstance().getBoolean("listener_recent_app", false)
                && PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(), Manifest.permission.SYSTEM_ALERT_WINDOW)
                && !SPHelper.getInstance().getBoolean("lock_status_stop", false)) {
            if (unlockView == null) {
                unlockView = new UnlockView(context);
            }
            TopAppInfo appInfo = new TopAppInfo();
            appInfo.setPackageName("pkgname_recent_app");
            appInfo.setAppName(context.getString(R.string.name_recent_app));
            unlockView.setLockAppInfo(appInfo);
            unlockView.attachWindow();

            L.log("recentapps show recent app UnLockView");
        }
    }

    private static void handleRecentAppsError(Throwable throwable) throws Exception {
        L.log("recentapps 悬浮窗解锁页异常:" + throwable.getMessage());
    }

    /**
     * Feeds the package reported by LockAccessibilityService into the same lock policy and leave
     * tracking that the polling tick uses.
     */
    private void onAccessCommand(AccessCommand s) throws Exception {
        dispatchLockByMode(LockAccessibilityService.currentPackageName);
        handleLeaveApp(LockAccessibilityService.currentPackageName);
        L.log("access command >>> " + LockAccessibilityService.currentPackageName);
    }

    private static void handleAccessError(Throwable throwable) throws Exception {
    }

    /**
     * Turns Wi-Fi back off and clears wifiCanShowLock first, so the DISABLED broadcast that
     * follows raises no prompt. This handler is observed on Schedulers.io(), so setWifiEnabled
     * runs on a background thread.
     */
    private void onWifiEnableFail(WifiEnableFailCommand w) throws Exception {
        wifiCanShowLock = false;
        wifiManager.setWifiEnabled(false);
        wifiLockSuspended = false;
    }

    private static void handleWifiEnableFailError(Throwable throwable) throws Exception {
    }

    /**
     * Mirror of onWifiEnableFail: it turns Wi-Fi back on and suppresses the prompt for the ENABLED
     * broadcast that follows.
     */
    private void onWifiDisableFail(WifiDisableFailCommand w) throws Exception {
        wifiCanShowLock = false;
        wifiManager.setWifiEnabled(true);
        wifiLockSuspended = false;
    }

    private static void handleWifiDisableFailError(Throwable throwable) throws Exception {
    }

    /**
     * Turns Bluetooth back off and suppresses the STATE_OFF prompt; that suppression lasts until
     * the next SuccessCommand, not just for one broadcast.
     */
    private void onBluetoothEnableFail(BluetoothEnableFailCommand w) throws Exception {
        bluetoothOffCanShowLock = false;
        bluetoothAdapter.disable();
        bluetoothLockSuspended = false;
    }

    private static void handleBluetoothEnableFailError(Throwable throwable) throws Exception {
    }

    /**
     * Turns Bluetooth back on and suppresses STATE_ON prompts until the next SuccessCommand.
     */
    private void onBluetoothDisableFail(BluetoothDisableFailCommand w) throws Exception {
        bluetoothOnCanShowLock = false;
        bluetoothAdapter.enable();
        bluetoothLockSuspended = false;
    }

    private static void handleBluetoothDisableFailError(Throwable throwable) throws Exception {
    }

    /**
     * Links each command type to a handler with its own error consumer; only the two Wi-Fi
     * commands switch threads. The returned Disposables are discarded, so each call to init adds
     * another full set of subscriptions, and init should run once per instance.
     */
    @SuppressLint("MissingPermission")
    private void registerRxBusListeners() {
        RxBus.getInstance().toObservable(SuccessCommand.class).subscribe(this::onSuccess, LockService::handleSuccessError);
        RxBus.getInstance().toObservable(WifiEnableFailCommand.class).observeOn(Schedulers.io()).subscribe(this::onWifiEnableFail, LockService::handleWifiEnableFailError);
        RxBus.getInstance().toObservable(WifiDisableFailCommand.class).observeOn(Schedulers.io()).subscribe(this::onWifiDisableFail, LockService::handleWifiDisableFailError);
        RxBus.getInstance().toObservable(BluetoothEnableFailCommand.class).subscribe(this::onBluetoothEnableFail, LockService::handleBluetoothEnableFailError);
        RxBus.getInstance().toObservable(CancelVipNotificationCommand.class).subscribe(this::onCancelVipNotification, LockService::handleCancelVipError);
        RxBus.getInstance().toObservable(BluetoothDisableFailCommand.class).subscribe(this::onBluetoothDisableFail, LockService::handleBluetoothDisableFailError);
        RxBus.getInstance().toObservable(ExitCommand.class).subscribe(this::onExitCommand, LockService::handleExitError);
        RxBus.getInstance().toObservable(RecentappsCommand.class).subscribe(this::onRecentAppsCommand, LockService::handleRecentAppsError);
        RxBus.getInstance().toObservable(AccessCommand.class).subscribe(this::onAccessCommand, LockService::handleAccessError);
        RxBus.getInstance().toObservable(InitShortcutCommand.class).subscribe(this::onInitShortcut, LockService::handleInitShortcutError);
        RxBus.getInstance().toObservable(ShortcutToOpenCommand.class).subscribe(this::onShortcutToOpen, LockService::handleShortcutToOpenError);
        RxBus.getInstance().toObservable(ShortcutToCloseCommand.class).subscribe(this::onShortcutToClose, LockService::handleShortcutToCloseError);
        RxBus.getInstance().toObservable(ChargeCommand.class).subscribe(this::onChargeCommand, LockService::handleChargeError);
        RxBus.getInstance().toObservable(UpdateNoteCommand.class).subscribe(this::onUpdateNote, LockService::handleUpdateNoteError);
        RxBus.getInstance().toObservable(Rouse2StartCommand.class).subscribe(this::onRouse2Start, LockService::handleRouse2StartError);
        RxBus.getInstance().toObservable(ResetUnlockViewCommand.class).subscribe(this::onResetUnlockView, LockService::handleResetUnlockViewError);
    }

    /**
     * Cleared again in onServiceKilled, so after the next registration the sticky Wi-Fi broadcast
     * is ignored once more.
     */
    private boolean wifiStateReceived = false;

    /**
     * Allows prompts again for all three system toggles after a successful unlock.
     */
    private void onSuccess(SuccessCommand s) throws Exception {
        bluetoothOnCanShowLock = true;
        bluetoothOffCanShowLock = true;
        wifiCanShowLock = true;
    }

    private static void handleSuccessError(Throwable throwable) throws Exception {
    }

    /**
     * An error ends the interval stream, so running is cleared to let startWorkThread subscribe
     * again.
     */
    private static void handleLockError(Throwable throwable) throws Exception {
        running = false;
    }

    /**
     * Cancels both pending notices and reschedules them from expireTime: the delayed notice four
     * intervals before expiry and the immediate one at expiry. For example, with expiry 5 h ahead
     * the first is posted in 1 h and the second in 5 h; with expiry 2 h ahead only the second is
     * posted; once the expiry has passed, neither is posted.
     */
    private void onCancelVipNotification(CancelVipNotificationCommand s) throws Exception {
        if (vipNoticeNow != null) {
            try {
                BaseApp.getHandler().removeCallbacks(vipNoticeNow);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (vipNoticeDelayed != null) {
            try {
                BaseApp.getHandler().removeCallbacks(vipNoticeDelayed);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        long deviationTime = s.expireTime - getLockIntervalMs() * 4 - System.currentTimeMillis();
        if (deviationTime > 0) {
            BaseApp.postDelayed(vipNoticeDelayed, deviationTime);
        }
        deviationTime = s.expireTime - System.currentTimeMillis();
        if (deviationTime > 0) {
            BaseApp.postDelayed(vipNoticeNow, deviationTime);
        }
    }

    private static void handleCancelVipError(Throwable throwable) throws Exception {
    }

    /**
     * When enabled, re-reads the stop state from preferences before refreshing; otherwise it only
     * refreshes.
     */
    private void onInitShortcut(InitShortcutCommand s) throws Exception {
        if (s.enabled) {
            refreshLockStatus();
        } else {
            refreshLockState();
        }
    }

    private static void handleInitShortcutError(Throwable throwable) throws Exception {
    }

    /**
     * Sets only the static lockStatusStopped; the "lock_status_stop" preference that the dispatch
     * methods test is not written here.
     */
    private void onShortcutToOpen(ShortcutToOpenCommand s) throws Exception {
        lockStatusStopped = true;
        refreshLockState();
        handleContextInit(context);
    }

    private static void handleShortcutToOpenError(Throwable throwable) throws Exception {
    }

    /**
     * Clears only the static stop flag; the preference is left as it is.
     */
    private void onShortcutToClose(ShortcutToCloseCommand s) throws Exception {
        lockStatusStopped = false;
        refreshLockState();
        handleContextInit(context);
    }

    private static void handleShortcutToCloseError(Throwable throwable) throws Exception {
    }

    private static void showVipNoticeDelayed() {
    }

    /**
     * Returns 3,600,000 ms, which is one hour, so onCancelVipNotification schedules its early
     * notice four hours before expiry.
     */
    private int getLockIntervalMs() {
        return 3600000;
    }

    private static void showVipNotice() {
    }

    /**
     * Stores the charging state and reports the analytics event only when charging starts.
     */
    private void onChargeCommand(ChargeCommand c) throws Exception {
        chargingLock = c.charging;
        if (c.charging) {
            refreshLockState();
            UpEventUtil.reportEvent("NotificationBarChargingMasterShow");
        } else {
            refreshLockState();
        }
    }

    private static void handleChargeError(Throwable throwable) throws Exception {
        L.log("battery error : " + throwable.toString());
    }

    private void onUpdateNote(UpdateNoteCommand s) throws Exception {
        refreshLockState();
    }

    private static void handleUpdateNoteError(Throwable throwable) throws Exception {
        L.log("UpdateNoteCommand error:" + throwable.getMessage());
    }

    private void onRouse2Start(Rouse2StartCommand s) throws Exception {
        resetRouse();
    }

    private void resetRouse() {
    }

    private static void handleRouse2StartError(Throwable throwable) throws Exception {
        L.log("Rouse2StartCommand error:" + throwable.getMessage());
    }

    /**
     * Drops only the reference; the view is not detached here, and the next overlay prompt creates
     * a fresh UnlockView.
     */
    private void onResetUnlockView(ResetUnlockViewCommand s) throws Exception {
        if (unlockView != null) {
            unlockView = null;
        }
    }

    private static void handleResetUnlockViewError(Throwable throwable) throws Exception {
    }

    private void handleContextInit(Context context) {
    }

    /**
     * The last locked package that reached the prompt step, also saved as "last_app"; the policies
     * copy it into previousApp to reset that app's unlock flag when the user leaves it.
     */
    private static volatile String lastApp;
    /**
     * The non-home package seen most recently by handleLeaveApp; it stays null until the first
     * real app is seen.
     */
    String currentApp;
    private static String previousApp;

    /**
     * Mode 4 policy: a 60-second grace period after leaving a locked app.
     */
    private void lockAfter60s(String topAppPkgName) {
        lockDelayed(60, topAppPkgName);
    }

    /**
     * Mode 3 policy: a 30-second grace period.
     */
    private void lockAfter30s(String topAppPkgName) {
        lockDelayed(30, topAppPkgName);
    }

    /**
     * 延迟锁定
     */
    private void lockDelayed(int i, String topAppPkgName) {
        // Returns while a prompt is showing, so ticks never stack prompts.
        if (TextUtils.isEmpty(topAppPkgName) || isSelfPackage(topAppPkgName)) return;
        if (unlockView != null && unlockView.isShowing()) return;
        if (localAppDao == null) {
            localAppDao = new LocalAppDaoHelper(context);
        }
        if (ObjectUtils.isEmpty(homeAppPackages)) {
            homeAppPackages = queryHomeApps();
        }
        // On home, or on a switch to another app, the previous app's unlock flag is reset and its
        // leave time stamped only if the flag was still set. Because the flag is then false, later
        // ticks on home do not move the leave time forward, and the grace period counts from the
        // first moment the app was left.
        if (homeAppPackages.contains(topAppPkgName) || topAppPkgName.contains("launcher")) {
            previousApp = lastApp;
            BaseApp.isUnlocked = false;
            UnlockView.pendingUnlock = false;
            unlockPending = false;
            if (!TextUtils.isEmpty(previousApp) && localAppDao != null && localAppDao.isSetUnLockPkg(previousApp)) {
                localAppDao.setUnLockByPkg(previousApp, false);
                localAppDao.setLeftTime(previousApp, System.currentTimeMillis());
            }
            return;
        } else {
            previousApp = lastApp;
            if (!TextUtils.isEmpty(previousApp) && !previousApp.equals(topAppPkgName)) {
                L.log("delayLock   后台切换应用");
                unlockPending = false;
                BaseApp.isUnlocked = false;
                if (localAppDao != null && localAppDao.isSetUnLockPkg(previousApp)) {
                    localAppDao.setUnLockByPkg(previousApp, false);
                    localAppDao.setLeftTime(previousApp, System.currentTimeMillis());
                }
            }
        }
        // Apps that are not locked, and locked apps whose unlock flag is still set, need no
        // prompt.
        if (localAppDao == null || !localAppDao.isLockedPkg(topAppPkgName)) {
            unlockPending = false;
            L.log("打开未加锁应用 ： " + topAppPkgName);
            pendingLockPkg = topAppPkgName;
            return;
        }
        if (localAppDao == null || localAppDao.isSetUnLockPkg(topAppPkgName)) {
            return;
        }

        // The grace test is recomputed on every tick while the app stays in front. Integer
        // division truncates the seconds: with i = 30, an app left 30.9 s ago gives 30, which is
        // not greater than 30, so no prompt. Reopened after 20 s, it gets no prompt at first, but
        // about 11 s later the same tick shows the prompt while the app is still in use.
        lastApp = topAppPkgName;
        SPHelper.getInstance().putString("last_app", topAppPkgName);
        if ((System.currentTimeMillis() - localAppDao.getLeftTime(topAppPkgName)) / 1000 > i) {
            showUnlockForApp(topAppPkgName);
        }
    }

    /**
     * Mode 2 policy: no home or switch handling and no lastApp tracking. A locked app prompts
     * whenever its unlock flag is not set, and in this class those flags are cleared only by the
     * screen-off branch, so once unlocked an app stays unlocked until the screen turns off.
     */
    private void lockOnAppSwitch(String topAppPkgName) {
        if (TextUtils.isEmpty(topAppPkgName) || isSelfPackage(topAppPkgName)) {
            return;
        }
        if (localAppDao == null) {
            localAppDao = new LocalAppDaoHelper(context);
        }
        if (ObjectUtils.isEmpty(homeAppPackages)) {
            homeAppPackages = queryHomeApps();
        }
        unlockPending = false;
        if (localAppDao == null || !localAppDao.isLockedPkg(topAppPkgName)) {
            unlockPending = false;
            pendingLockPkg = topAppPkgName;
            return;
        }
        L.log("LockService 当前app " + topAppPkgName + " 是否已解锁过 ：" + localAppDao.isSetUnLockPkg(topAppPkgName));
        if (localAppDao == null || localAppDao.isSetUnLockPkg(topAppPkgName)) {
            return;
        }
        showUnlockForApp(topAppPkgName);
    }

    /**
     * Mode 1 policy: leaving an app, whether for home or another app, resets its unlock flag, so
     * returning prompts again. For example, after unlocking A and opening B, A's flag is reset and
     * reopening A prompts. On home this reset repeats on every tick, without the stamping of leave
     * times done in lockDelayed.
     */
    private void lockOnForeground(String topAppPkgName) {
        if (TextUtils.isEmpty(topAppPkgName) || isSelfPackage(topAppPkgName)) return;
        L.log("LockService 当前app " + topAppPkgName);
        if (unlockView != null && unlockView.isShowing()) return;
        if (localAppDao == null) {
            localAppDao = new LocalAppDaoHelper(context);
        }
        if (ObjectUtils.isEmpty(homeAppPackages)) {
            homeAppPackages = queryHomeApps();
        }
        if (homeAppPackages.contains(topAppPkgName) || topAppPkgName.contains("launcher")) {
            previousApp = lastApp;
            L.log("LockService 回到桌面 " + BaseApp.isUnlocked);
            unlockPending = false;
            if (!TextUtils.isEmpty(previousApp) && localAppDao != null) {
                localAppDao.setUnLockByPkg(previousApp, false);
            }
            return;
        } else {
            L.log("LockService 直接后台切换应用 ");
            previousApp = lastApp;
            if (!TextUtils.isEmpty(previousApp) && !previousApp.equals(topAppPkgName)) {
                if (localAppDao != null) {
                    BaseApp.isUnlocked = false;
                    unlockPending = false;
                    localAppDao.setUnLockByPkg(previousApp, false);
                }
            }
        }
        if (localAppDao == null || !localAppDao.isLockedPkg(topAppPkgName)) {
            L.log("LockService 打开未加锁应用 ： " + topAppPkgName);
            unlockPending = false;
            pendingLockPkg = topAppPkgName;
            return;
        }
        L.log("LockService unlock 当前app " + topAppPkgName + " 是否已解锁过 ：" + localAppDao.isSetUnLockPkg(topAppPkgName));
        if (localAppDao == null || localAppDao.isSetUnLockPkg(topAppPkgName)) {
            return;
        }
        L.log("unlock 当前app " + topAppPkgName + "  checkIsSetUnLock 》》 " + localAppDao.isSetUnLockPkg(topAppPkgName));
        // lastApp is updated only for locked apps that still need a prompt, so previousApp always
        // names the app that last reached this point.
        lastApp = topAppPkgName;
        SPHelper.getInstance().putString("last_app", topAppPkgName);
        showUnlockForApp(topAppPkgName);
    }

    /**
     * Tracks home visits and app switches without prompting. Exceptions are caught here so a
     * failure cannot end the polling stream.
     */
    private void handleLeaveApp(String topAppPkgName) {

        try {
            if (TextUtils.isEmpty(topAppPkgName)) return;

            if (isSelfPackage(topAppPkgName)) return;

            if (localAppDao == null) {
                localAppDao = new LocalAppDaoHelper(context);
            }
            if (ObjectUtils.isEmpty(homeAppPackages)) {
                homeAppPackages = queryHomeApps();
            }
            if (homeAppPackages.contains(topAppPkgName) || topAppPkgName.contains("launcher")) {
                BaseApp.isUnlocked = false;
                UnlockView.pendingUnlock = false;
                homeTime = System.currentTimeMillis();
                SPHelper.getInstance().getString("last_app", "");
                return;
            }
            // Returns while currentApp is still null, so switch tracking starts only after
            // checkForegroundApp has seeded it.
            if (currentApp == null || currentApp.equals(topAppPkgName)) return;
            currentApp = topAppPkgName;
            appSwitchTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
            L.log("judegGoHomePrompt error " + e.toString());
        }
    }

    /**
     * BaseApp.isUnlocked suppresses every prompt until the policies clear it on home or on a
     * switch. On API 29 and later the overlay is always used. On older releases the activity is
     * used when fingerprint unlock is switched on and available, and the overlay is used only with
     * overlay permission, with the activity as fallback. The overlay paths are posted to the UI
     * thread because polling runs on a background scheduler.
     */
    private void showUnlockForApp(String topAppPkgName) {
        L.log(" LockService topAppPkgName = " + topAppPkgName + " " + BaseApp.isUnlocked + "  " + unlockPending);
        if (BaseApp.isUnlocked) return;
        TopAppInfo lockApp = new TopAppInfo();
        lockApp.setPackageName(topAppPkgName);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (unlockView == null || !unlockView.isShowing()) {
                BaseApp.runOnUiThread(() -> showUnlockViewAboveO28(lockApp));
            }
            return;
        }
        if (SPHelper.getInstance().getBoolean("switch_fingerprint_status", false) && DeviceUtils.isFingerprintAvailable()) {
            L.log("LockService  show  unlock activity");
            startUnlockActivity(lockApp);
            unlockPending = true;
        } else {
            L.log("LockService show ------------ " + DeviceUtils.canDrawOverlays(context));
            if (DeviceUtils.canDrawOverlays(context)) {
                if (unlockView == null || !unlockView.isShowing()) {
                    BaseApp.runOnUiThread(() -> showUnlockViewLegacy(lockApp));
                }
            } else {
                startUnlockActivity(lockApp);
            }
        }
    }

    /**
     * Saves the package under "top_app" before starting the activity, then drops the view
     * reference so a later overlay prompt starts with a new view.
     */
    private void startUnlockActivity(TopAppInfo lockApp) {
        L.log("LockService   show  unlock activity");
        SPHelper.getInstance().putString("top_app", lockApp.packageName);
        context.startActivity(buildUnlockIntent(lockApp));
        if (unlockView != null) {
            unlockView = null;
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the stored context need not be an Activity, and
     * starting an activity from any other context requires it.
     */
    private Intent buildUnlockIntent(TopAppInfo lockApp) {
        Intent intent = new Intent(context, UnLockActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("lock_current_app", lockApp);
        return intent;
    }

    /**
     * Runs on the UI thread; it reuses the existing view and marks an unlock as pending only after
     * the view has been attached.
     */
    private void showUnlockViewAboveO28(TopAppInfo lockApp) {
        L.log("LockService1  show unlock view");
        if (unlockView == null) {
            unlockView = new UnlockView(context);
        }
        unlockView.setLockAppInfo(lockApp);
        unlockView.attachWindow();
        unlockPending = true;

    }

    /**
     * Same steps as showUnlockViewAboveO28, used on releases before API 29 when overlay permission
     * is granted.
     */
    private void showUnlockViewLegacy(TopAppInfo lockApp) {
        L.log("LockService1  show unlock view");
        if (unlockView == null) {
            unlockView = new UnlockView(context);
        }
        unlockView.setLockAppInfo(lockApp);
        unlockView.attachWindow();
        unlockPending = true;
    }

    /**
     * Orientations other than portrait and landscape leave screenOrientation unchanged; any live
     * view relayouts in every case.
     */
    public void onConfigurationChanged(Configuration configuration) {
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            L.log("LockService1  切换为竖屏");
            screenOrientation = "portrait";
        } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            L.log("LockService1  切换为横屏");
            screenOrientation = "landscape";
        }
        if (unlockView != null) {
            unlockView.refreshLayout();
        }
    }

    /**
     * Starts UnLockActivity with one of four status strings, which the notify wrappers below pass,
     * to prompt for a Wi-Fi or Bluetooth change.
     */
    private void sendStatusChanged(String status) {
        Intent intentReceiver = new Intent(context, UnLockActivity.class);
        intentReceiver.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentReceiver.putExtra("intent_status_changed_listener", status);
        context.startActivity(intentReceiver);
    }

    private void notifyWifiEnabled() {
        sendStatusChanged("wifi_status_enable");
    }

    private void notifyWifiDisabled() {
        sendStatusChanged("wifi_status_disable");
    }

    private void notifyBluetoothOn() {
        sendStatusChanged("bluetooth_status_on");
    }

    private void notifyBluetoothOff() {
        sendStatusChanged("bluetooth_status_off");
    }

    /**
     * Would throw on null, so every caller first rejects null and empty names with
     * TextUtils.isEmpty.
     */
    private boolean isSelfPackage(String pkgName) {
        return pkgName.equals(BaseApp.getInstance().getContext().getPackageName());
    }

    /**
     * Before Lollipop it reads the top task. From Lollipop on, it scans the usage events of the
     * last 5 s and keeps the last MOVE_TO_FOREGROUND. If the user has stayed in one app for more
     * than 5 s without a new foreground event, it returns "", and the policies and leave tracking
     * skip that tick, keeping their state.
     */
    private String getForegroundPackage(Context context, ActivityManager activityManager) {
        String currentPackageName = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
            if (taskList != null && !taskList.isEmpty()) {
                ActivityManager.RunningTaskInfo taskInfo = taskList.get(0);
                currentPackageName = taskInfo.topActivity.getPackageName();
            }
        } else {
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long endTime = System.currentTimeMillis();
            UsageEvents.Event event = new UsageEvents.Event();
            UsageEvents usageEvents = usageStatsManager.queryEvents(endTime - 5000, endTime);
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    currentPackageName = event.getPackageName();
                }
            }
            if (!TextUtils.isEmpty(currentPackageName)) return currentPackageName;
        }
        return currentPackageName;
    }

    /**
     * The Settings package is left out even when it answers the HOME intent, so it is treated as a
     * normal app that can be locked.
     */
    private List<String> queryHomeApps() {
        List<String> appList = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> homeApps = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : homeApps) {
            if (!resolveInfo.activityInfo.packageName.equals("com.android.settings")) {
                appList.add(resolveInfo.activityInfo.packageName);
            }
        }
        return appList;
    }

    /**
     * "lock_status_stop" switches off all app locking; lockMode chooses the policy.
     */
    private void dispatchLockByMode(String topAppPkgName) {
        if (TextUtils.isEmpty(topAppPkgName)) return;
        if (SPHelper.getInstance().getBoolean("lock_status_stop", false)) return;
        switch (lockMode) {
            case 1:
                lockOnForeground(topAppPkgName);
                break;
            case 2:
                lockOnAppSwitch(topAppPkgName);
                break;
            case 3:
                lockAfter30s(topAppPkgName);
                break;
            case 4:
                lockAfter60s(topAppPkgName);
                break;
            default:
                break;
        }
    }

    /**
     * The system pseudo-packages ("wifi", "bluetooth", "pkgname_recent_app") are mapped to
     * suspension flags. Mode 1 clears every flag on each event, so every event prompts; mode 2
     * clears them once after a screen off; modes 3 and 4 decide from the time since the
     * pseudo-package was left.
     */
    private void dispatchSysLock(String pkgName) {
        if (SPHelper.getInstance().getBoolean("lock_status_stop", false)) return;
        L.log("Lockservice lockWayForSys >>> " + pkgName);
        if (lastLockMode != lockMode) {
            resetLockFlags();
            lastLockMode = lockMode;
        }
        switch (lockMode) {
            case 1:
                handleSysLock(pkgName);
                break;
            case 2:
                handleScreenOff(pkgName);
                break;
            case 3:
                lockSysAfter30s(pkgName);
                break;
            case 4:
                lockSysAfter60s(pkgName);
                break;
            default:
                break;
        }
    }


    private void lockSysAfter60s(String pkgName) {
        lockSysDelayed(60, pkgName);
    }

    private void lockSysAfter30s(String pkgName) {
        lockSysDelayed(30, pkgName);
    }

    /**
     * If no LocalApp is stored for the pseudo-package, the flags stay as they are. For example,
     * with i = 60, a record left 90 s ago gives 90 > 60, so the lock is needed and the flag is
     * cleared; left 40 s ago, the flag is set and no prompt appears.
     */
    private void lockSysDelayed(int i, String pkgName) {
        L.log("lockWayForSys delayLock " + i);
        if (localAppDao == null) {
            localAppDao = new LocalAppDaoHelper(context);
        }
        LocalApp localApp = localAppDao.findByPackageName(pkgName);
        if (localApp == null) return;

        if ((System.currentTimeMillis() - localApp.getLeftTime()) / 1000 > i) {
            L.log("lockWayForSys delayLock > ");
            setLockFlag(pkgName, true);
        } else {
            L.log("lockWayForSys delayLock < ");
            setLockFlag(pkgName, false);
        }
        L.log("lockWayForSys delayLock time " + (System.currentTimeMillis() - localApp.getLeftTime()) / 1000);
    }

    /**
     * "sys_screen_off" defaults to true and is set again by the screen-off branch, so flags reset
     * once per screen-off cycle, and once on first use.
     */
    private void handleScreenOff(String pkgName) {
        boolean flag = SPHelper.getInstance().getBoolean("sys_screen_off", true);
        if (flag) {
            L.log("lockWayForSys screenOff");
            resetLockFlags();
            SPHelper.getInstance().putBoolean("sys_screen_off", false);
        }
    }

    private void resetLockFlags() {
        wifiLockSuspended = false;
        bluetoothLockSuspended = false;
        recentAppsLockSuspended = false;
        callLockSuspended = false;
    }

    /**
     * flag means "lock needed", so each suspension flag stores its inverse; names other than the
     * four known keys change nothing.
     */
    private void setLockFlag(String pkgName, boolean flag) {
        if ("wifi".equals(pkgName)) {
            wifiLockSuspended = !flag;
        } else if ("bluetooth".equals(pkgName)) {
            bluetoothLockSuspended = !flag;
        } else if ("pkgname_recent_app".equals(pkgName)) {
            recentAppsLockSuspended = !flag;
        } else if ("com.android.answering".equals(pkgName)) {
            callLockSuspended = !flag;
        }
    }

    /**
     * Mode 1 never suspends: it clears all flags on each system event.
     */
    private void handleSysLock(String pkgName) {
        L.log("lockWayForSys handleLock");
        resetLockFlags();
    }


    /**
     * Stops polling before tearing down and resets wifiStateReceived for the next registration.
     * All four unregister calls share one try block, so if one throws, for example for a receiver
     * that never got registered, the rest are skipped without any log.
     */
    public void onServiceKilled() {
        try {
            L.log("lock service onServiceKilled");
            serviceKilled.set(true);
            stopWorkThread();
            localAppDao = null;
            wifiStateReceived = false;
            context.unregisterReceiver(serviceReceiver);
            context.unregisterReceiver(homeWatcherReceiver);
            context.unregisterReceiver(batteryReceiver);
            context.unregisterReceiver(netWorkStateReceiver);
            L.log("lock service onServiceKilled");
        } catch (Exception ignored) {
        }
    }
}
