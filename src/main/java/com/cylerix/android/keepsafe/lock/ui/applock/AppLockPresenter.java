/*
 * Holds the lock screen's data and permission logic: it builds the sectioned app list from the
 * local database, saves lock changes, picks the permission tip and starts or stops the lock
 * service. On creation it subscribes to InitAppCommand events, bound to the view's lifecycle, and
 * turns type 0 into showFirstData and type -1 into hideRefreshing. It also fetches the hot app
 * list when the stored fetch time is more than seven days old, and uploads the locked-item count
 * whenever that count changes. release nulls both DAOs; toggleLockService checks for null and
 * saveHotApps recreates its DAO, but the other DAO users do not.
 */
package com.cylerix.android.keepsafe.lock.ui.applock;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.skyunion.bonus.R;
import com.cylerix.android.keepsafe.data.DataManager;
import com.cylerix.android.keepsafe.lock.adapter.section.AppLockSection;
import com.cylerix.android.keepsafe.lock.command.InitAppCommand;
import com.cylerix.android.keepsafe.lock.data.local.helper.HotAppDaoHelper;
import com.cylerix.android.keepsafe.lock.data.local.helper.LocalAppDaoHelper;
import com.cylerix.android.keepsafe.lock.data.model.HotApp;
import com.cylerix.android.keepsafe.lock.data.model.HotAppListModel;
import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.cylerix.android.keepsafe.lock.data.model.PermissionModel;
import com.cylerix.android.keepsafe.lock.service.LockService;
import com.cylerix.android.keepsafe.lock.util.ApkUtil;
import com.cylerix.android.keepsafe.lock.util.LockUtil;
import com.cylerix.android.keepsafe.service.KeepLiveService;
import com.cylerix.android.keepsafe.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.util.PermissionUtilKt;
import com.syvitia.common.TimeUtil;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.BasePresenter;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.common.PropertiesModel;
import com.skyunion.android.base.net.model.ResponseModel;
import com.skyunion.android.base.service.DaemonEnv;
import com.skyunion.android.base.utils.DeviceUtils;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.ObjectUtils;
import com.skyunion.android.base.utils.PermissionsHelper;
import com.skyunion.android.base.utils.SPHelper;

import ezy.assist.compat.RomUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The DAOs are assigned before the subscription is made. Events arrive on the main thread and stop
 * with the view's lifecycle. handleInitCommand receives the view captured here, and init types
 * other than 0 and -1 are only logged.
 */
public class AppLockPresenter extends BasePresenter<AppLockContract.View>{private List<AppLockSection> sections;private int protectingNum;private final long token;private final long oneDay;public AppLockPresenter(Context context,AppLockContract.View view){super (context,view);this.oneDay = 86400000L;this.token = 10000018L;this.sections = new ArrayList<>();localAppDao = new LocalAppDaoHelper(null);hotAppDao = new HotAppDaoHelper();subscribeInitCommand(view);}private void subscribeInitCommand(AppLockContract.View view) {RxBus.getInstance().toObservable(InitAppCommand.class).compose(view.bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(initAppCommand -> handleInitCommand(view, initAppCommand),AppLockPresenter::logInitError);}private static void handleInitCommand(AppLockContract.View view, InitAppCommand initAppCommand) throws Exception {L.log("AppLock" + " initAppCommand");if (view == null) {return;}switch (initAppCommand.getInitType()){case -1:L.log("AppLock" + " initAppCommand -1");view.hideRefreshing();break;  case 0:L.log("AppLock" + " initAppCommand 0");view.showFirstData();break;
}
}
/**
 * In RxJava an error ends the subscription, so later InitAppCommand events are no longer handled;
 * the error itself is only logged.
 */
private static void logInitError(Throwable e) throws Exception {L.log("AppLock" + " InitAppCommand" + e.getMessage());}
/**
 * Lock permission means usage-stats access, so this returns true when that access is missing.
 */
public boolean needsLockPermission(){return !LockUtil.hasUsageStatsPermission(this.context);
}
/**
 * Adds one to the DAO's locked-slot count for each enabled listener switch. For example, 3 locked
 * slots with wifi and phone-call listening on gives 5.
 */
public void updateLockedAppCount(){int count = localAppDao.countLockedSlots();if (SPHelper.getInstance().getBoolean("listener_wifi",false)){count = count + 1;
}
if (SPHelper.getInstance().getBoolean("listener_bluetooth",false)){count = count + 1;
}
if (SPHelper.getInstance().getBoolean("listener_phone_call",false)){count = count + 1;
}
if (SPHelper.getInstance().getBoolean("listener_recent_app",false)){count = count + 1;
}
// Properties are saved and uploaded only when the count, as a string, differs from the stored
// DATA_APP_LOCKNUM, so an unchanged count makes no network call. The upload runs on the io
// scheduler and is bound to the view's lifecycle.
L.log("lock app num: " + count);PropertiesModel propertiesModel = ApkUtil.getProperties();if (!String.valueOf(count).equals(propertiesModel.DATA_APP_LOCKNUM)){propertiesModel.DATA_APP_LOCKNUM = String.valueOf(count);ApkUtil.saveProperties(propertiesModel);DataManager.getInstance().uploadProperties(propertiesModel).compose(viewRef.get().bindToLifecycle()).subscribeOn(Schedulers.io()).subscribe(AppLockPresenter::logCountUpdated,AppLockPresenter::logUpdateError);
}
}
private static void logCountUpdated(ResponseModel responseModel) throws Exception {L.log("updatePropertis PropertiesModel DATA_APP_LOCKNUM success");}
private static void logUpdateError(Throwable throwable) throws Exception {throwable.printStackTrace();}
public void refreshHotAppsIfStale(){if (this.isHotAppListExpired()) {this.requestHotAppList();
}
}
/**
 * Times are in seconds, and 604800 is seven days. A missing key reads as 0, so the first check
 * always counts as expired. For example, last = 1000 and now = 605801 gives 604801, which is
 * expired.
 */
public boolean isHotAppListExpired(){long last = SPHelper.getInstance().getLong("to_net_hot_app_list",0L);return TimeUtil.getCurrentSeconds() - last > 604800L;
}
/**
 * The request runs on io and delivers on the main thread. Its data list is passed on only when the
 * response's success flag is set.
 */
private void requestHotAppList(){AppLockPresenter presenter = this;DataManager.getInstance().getHotAppList().compose(viewRef.get().bindToLifecycle()).map(AppLockPresenter::extractHotAppData).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(presenter::saveHotApps,AppLockPresenter::logHotAppError);
}
private static List extractHotAppData(HotAppListModel result) throws Exception {if (result.success){return result.data;
}
return null;
}
/**
 * An empty result leaves both the store and the timestamp unchanged, so the next check fetches
 * again. The existing entries are read before the new packages are added, and that earlier
 * snapshot is what unlockHotApps receives. The fetch time is stamped only after a non-empty save.
 */
private void saveHotApps(List hotApps) throws Exception {if (!ObjectUtils.isEmpty(hotApps)){if (hotAppDao == null) {hotAppDao = new HotAppDaoHelper();
}
List<HotApp> cached = hotAppDao.getAll();hotAppDao.addPackages(hotApps);hotAppDao.unlockHotApps(cached);SPHelper.getInstance().putLong("to_net_hot_app_list",TimeUtil.getCurrentSeconds());      }
}
private static void logHotAppError(Throwable e) throws Exception {L.log("toNetHotApp" + " error: " + e.getMessage());}
// shows the first missing permission as a tip, or none when all are granted
public void checkPermissionStatus(){  PermissionModel permissionModel = new PermissionModel(); if ((DeviceUtils.hasPopupPermissionSetting() && DeviceUtils.getRomBuildTime() >= 1471449600L || DeviceUtils.isVersionedRom() && DeviceUtils.getRomVersion() > 3.1) && !PermissionUtilKt.hasBackgroundPopupPermission(this.context)) {permissionModel.title = this.context.getString(R.string.applock_txt_lock6);permissionModel.description = this.context.getString(R.string.applock_txt_lock16);permissionModel.permission = "allows_background_pop_up_interface";permissionModel.isGranted = PermissionUtilKt.hasBackgroundPopupPermission(this.context);this.viewRef.get().showPermissionTip(permissionModel);return;}
if (!RomUtil.isMiui() && !LockUtil.needsAutoStart() && (!DeviceUtils.isVersionedRom() || !(DeviceUtils.getRomVersion() > 3.1)) && !DeviceUtils.isAutoStartRom() || SPHelper.getInstance().getBoolean("background_auto_start_is_allowed",false)) {if (TextUtils.isEmpty(SPHelper.getInstance().getString("secret_email",""))) {permissionModel.title = this.context.getString(R.string.applock_txt_lock13);permissionModel.description = this.context.getString(R.string.applock_txt_lock14);permissionModel.permission = "lock_security_email";permissionModel.isGranted = !TextUtils.isEmpty(SPHelper.getInstance().getString("secret_email",""));this.viewRef.get().showPermissionTip(permissionModel);return;}PermissionModel usageStatsModel = new PermissionModel();if (!PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(),"android.permission.PACKAGE_USAGE_STATS")){usageStatsModel.title = this.context.getString(R.string.applock_txt_lock7);usageStatsModel.description = this.context.getString(R.string.applock_txt_lock16);usageStatsModel.permission = "android.permission.PACKAGE_USAGE_STATS";usageStatsModel.isGranted = PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(),usageStatsModel.permission);this.viewRef.get().showPermissionTip(usageStatsModel);return;}this.viewRef.get().showPermissionTip(null);return;
}
// Otherwise the auto-start tip is shown, and its isGranted reflects the stored auto-start flag.
permissionModel.title = this.context.getString(R.string.applock_txt_lock15);permissionModel.description = this.context.getString(R.string.applock_txt_lock16);permissionModel.permission = "background_self_start_is_allowed";permissionModel.isGranted = SPHelper.getInstance().getBoolean("background_auto_start_is_allowed",false);this.viewRef.get().showPermissionTip(permissionModel);}
/**
 * Must follow every call that reads localAppDao: getSections, setAppLocked, updateLockedAppCount
 * and startLockServiceIfNeeded all dereference it.
 */
public void release(){localAppDao = null;hotAppDao = null;}
/**
 * The flag is set on the given object and written to the database. The caller's list item changes
 * in place, so redrawing its row shows the new state.
 */
public void setAppLocked(LocalApp app,boolean status){if (ObjectUtils.isEmpty(app)) return;          if (app != null) {app.setIsLocked(status);localAppDao.updateApp(app);}
}
/**
 * Set by getSections; it is 0 until getSections has run.
 */
public int getProtectingNum() {return protectingNum;
}
private LocalAppDaoHelper localAppDao;private HotAppDaoHelper hotAppDao;
/**
 * Order is locked apps under one header, then unlocked recommended apps, then other unlocked apps,
 * and a group with no apps gets no header. For example, 2 locked, 0 recommended and 3 others give
 * 7 entries: header, 2 apps, header, 3 apps.
 */
public List<AppLockSection> getSections(){ sections.clear();protectingNum = localAppDao.countLocked();if (protectingNum > 0) {this.sections.add(new AppLockSection(true,context.getString(R.string.applock_txt_lock10)));for (LocalApp app : localAppDao.getLockedApps()) {this.sections.add(new AppLockSection(app));}}List<LocalApp> recommendedUnlockedList = localAppDao.getRecommendedUnlocked();if (recommendedUnlockedList.size() > 0) {this.sections.add(new AppLockSection(true,context.getString(R.string.applock_txt_lock11)));for (LocalApp app : recommendedUnlockedList) {this.sections.add(new AppLockSection(app));}}List<LocalApp> unlockedNonRecommended = localAppDao.getUnlockedNonRecommended();if (unlockedNonRecommended.size() > 0) {this.sections.add(new AppLockSection(true,context.getString(R.string.applock_txt_lock12)));for (LocalApp app : unlockedNonRecommended) {this.sections.add(new AppLockSection(app));}}return this.sections;
}
/**
 * The permission-over event is reported once, and then its flag is cleared.
 */
public void startLockServiceIfNeeded(){if (SPHelper.getInstance().getBoolean("last_lock_permission",false)){UpEventUtil.reportEvent("Applock_permission_Over");SPHelper.getInstance().putBoolean("last_lock_permission",false);}
// On API 21 and above nothing starts without usage access, nor, on devices that require it,
// without background pop-up permission.
if (Build.VERSION.SDK_INT >= 21 && (this.needsLockPermission() || DeviceUtils.requiresPopupPermission() && !PermissionUtilKt.hasBackgroundPopupPermission(this.context))){return;}
// The keep-alive service starts only when some app is locked and LockService is not already
// running.
if (localAppDao.countLocked() > 0 && !LockService.isRunning()){DaemonEnv.startService(KeepLiveService.class," applock -> startLockService()");}
}
/**
 * Skipped once release has nulled the DAO. Otherwise the work thread stops at zero locked apps and
 * starts for any positive count.
 */
public void toggleLockService(){if (localAppDao != null){int lockedCount = localAppDao.countLocked();LockService lockService = LockService.getInstance(this.context);if (lockedCount == 0){lockService.stopWorkThread();}else{lockService.startWorkThread();
}
}
}
}
