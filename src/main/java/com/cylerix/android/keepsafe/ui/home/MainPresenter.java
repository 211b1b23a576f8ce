/*
 * Feeds the home screen's MainContract.View. Construction reads the saved last_task value,
 * registers a receiver for the close-system-dialogs broadcast, and subscribes to ExitCommand and
 * sticky SetLockSuccessCommand events on RxBus, both bound to the view's lifecycle. start reports
 * the first-show event and, after a delay, fetches the game list once the cached copy is over a
 * week old. refreshData schedules a status update through one replaceable timer, and
 * setAutoRefresh chooses the junk alert from storage permission, last clean time and stored scan
 * size. Calls reach the view through viewRef.get() without null checks except in checkGameListDue.
 */
package com.cylerix.android.keepsafe.ui.home;

import android.content.Context;
import android.content.IntentFilter;

import com.cylerix.android.keepsafe.command.ExitCommand;
import com.cylerix.android.keepsafe.data.DataManager;
import com.cylerix.android.keepsafe.data.net.model.GameListModel;
import com.cylerix.android.keepsafe.lock.command.SetLockSuccessCommand;
import com.cylerix.android.keepsafe.receiver.HomeWatcherReceiver;
import com.cylerix.android.keepsafe.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.util.CleanPermissionHelper;
import com.cylerix.android.keepsafe.util.ConfigUtilKt;
import com.cylerix.android.keepsafe.util.HomeGuideUtils;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.BasePresenter;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.ObjectUtils;
import com.skyunion.android.base.utils.PermissionsHelper;
import com.skyunion.android.base.utils.SPHelper;
import com.skyunion.android.base.utils.StorageUtil;
import com.skyunion.android.base.utils.model.StorageSize;
import com.yanzhenjie.permission.RationaleListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class MainPresenter extends BasePresenter<MainContract.View> implements MainContract.Presenter {
  private int mode = 0;
  
  private long lastTime = 0L;
  
  private boolean checked = false;
  
  private boolean loaded = false;
  
  HomeWatcherReceiver homeWatcherReceiver;
  
  /**
   * Holds the last seen "last_task" value; hasStorageAccess compares against it and overwrites it,
   * so each call reports only the change since the previous call.
   */
  private int lastTask;
  
  /**
   * Holds the pending refresh timer; refreshData disposes a live one before creating the next, so
   * a burst of refresh calls ends in one status update.
   */
  private Disposable timerDisposable;
  
  public MainPresenter(Context context, MainContract.View view) {
    super(context, view);
    this.lastTask = SPHelper.getInstance().getInt("last_task", 0);
    registerListeners();
  }
  
  @Override
  public void cleanJunk() {
    // Android throws IllegalArgumentException when unregistering a receiver that is not
    // registered, so this must run once for each registration made in the constructor.
    this.context.unregisterReceiver(this.homeWatcherReceiver);
    this.homeWatcherReceiver = null;
  }
  
  private void registerListeners() {
    this.homeWatcherReceiver = new HomeWatcherReceiver();
    IntentFilter intentFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
    this.context.registerReceiver(this.homeWatcherReceiver, intentFilter);
    RxBus.getInstance().toObservable(ExitCommand.class).compose(viewRef.get().bindToLifecycle()).subscribe(command -> onExitCommand(command), error -> onExitError(error));
    // The sticky observable replays the latest SetLockSuccessCommand posted before subscription,
    // and onSetLockSuccess removes it so it is not replayed again.
    RxBus.getInstance().toObservableSticky(SetLockSuccessCommand.class).compose(viewRef.get().bindToLifecycle()).subscribe(command -> onSetLockSuccess(command), error -> ignoreError(error));
  }
  
  private void onExitCommand(ExitCommand command) throws Exception {
    L.log("home exit  ExitCommand");
    this.viewRef.get().exit();
  }
  
  private static void onExitError(Throwable error) throws Exception {
    L.log("退出应用异常:" + error.getMessage());
  }
  
  private void onSetLockSuccess(SetLockSuccessCommand command) throws Exception {
    RxBus.getInstance().removeStickyEvent(SetLockSuccessCommand.class);
    this.viewRef.get().showLoading();
  }
  
  @Override
  public void start() {
    reportFirstShow();
    // checkGameListDue runs 2345 ms later and rechecks viewRef, since the view may be gone by
    // then.
    BaseApp.postDelayed(() -> checkGameListDue(), 2345L);
  }
  
  private void checkGameListDue() {
    if (this.viewRef != null && this.viewRef.get() != null && isExpired("to_net_game_list_time"))
      loadGameList(); 
  }
  
  // True when the time stored under the key is more than seven days ago.
  public boolean isExpired(String key) {
    // A key never saved reads as 0, so the list is always due. A time saved eight days ago gives
    // 691,200,000 ms, which is above 604,800,000, so the result is true.
    return (System.currentTimeMillis() - SPHelper.getInstance().getLong(key, 0L) > TimeUnit.DAYS.toMillis(7L));
  }
  
  private void loadGameList() {
    // Fetches on the io scheduler and saves on the main thread. For an unsuccessful response
    // checkSuccess returns null, which RxJava 2's map rejects with a NullPointerException, so that
    // response reaches logGameListError and not saveGameList.
    DataManager.getInstance().getGameList().compose(this.viewRef.get().bindToLifecycle()).map(model -> checkSuccess(model)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(model -> saveGameList(model), error -> logGameListError(error));
  }
  
  private static GameListModel checkSuccess(GameListModel model) throws Exception {
    return model.success ? model : null;
  }
  
  private static void saveGameList(GameListModel model) throws Exception {
    if (!ObjectUtils.isEmpty(model) && !ObjectUtils.isEmpty(model.data)) {
      SPHelper.getInstance().putObject("game_list", model);
      // The timestamp is written only after a non-empty list is stored, so an empty or failed
      // fetch leaves the list due and it is retried on a later start.
      SPHelper.getInstance().putLong("to_net_game_list_time", System.currentTimeMillis());
    } 
  }
  
  private static void logGameListError(Throwable error) throws Exception {
    L.log("gameList error: " + error.getMessage());
  }
  
  private void reportFirstShow() {
    // This only reads "first_main", defaulting to true, so the event is sent on each start while
    // the flag is unset or true.
    if (SPHelper.getInstance().getBoolean("first_main", true))
      UpEventUtil.reportEventWithContext("First_Home_Show", this.context); 
  }
  
  @Override
  public boolean isScanning() {
    return PermissionsHelper.hasPermissions(this.context, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE" });
  }
  
  @Override
  public void requestPermissions(RationaleListener listener) {
    PermissionsHelper.requestPermissions(this.viewRef.get().getPermissionHost(), listener, new String[] { "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE" });
  }
  
  // True when the stored last task changed since the previous call.
  @Override
  public boolean hasStorageAccess() {
    boolean bool = false;
    int i = SPHelper.getInstance().getInt("last_task", 0);
    if (this.lastTask != 0 && this.lastTask != i)
      bool = true; 
    this.lastTask = i;
    return bool;
  }
  
  @Override
  public void refreshData() {
    if (this.timerDisposable != null && !this.timerDisposable.isDisposed())
      this.timerDisposable.dispose(); 
    // Example: lastTask 3 and a stored value of 5 give true and a 2-second delay; an unchanged
    // value, or lastTask 0 on the first call, gives 0 seconds.
    int delay = hasStorageAccess() ? 2 : 0;
    this.timerDisposable = Observable.timer(delay, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).compose(this.viewRef.get().bindToLifecycle()).subscribe((Consumer<Long>) tick -> onRefreshTick(tick));
  }
  
  private void onRefreshTick(Long tick) throws Exception {
    updateStatusView();
  }
  
  private void updateStatusView() {
    int i = HomeGuideUtils.Companion.pickGuideTask();
    // A pick of 0 falls back to the stored "last_best_status_from" value, which defaults to 1, and
    // a positive security_count forces both to 1. With a pick of 0, a stored 4 and a count of 0,
    // the call is showCounts(4, 0, 0); with a count of 2 it becomes (1, 1, 2).
    int j = (i == 0) ? SPHelper.getInstance().getInt("last_best_status_from", 1) : i;
    int k = SPHelper.getInstance().getInt("security_count", 0);
    if (k > 0) {
      i = 1;
      j = 1;
    } 
    this.viewRef.get().showCounts(j, i, k);
  }
  
  @Override
  public void setAutoRefresh(boolean refresh) {
    dispatchStorageState(refresh);
  }
  
  private void dispatchStorageState(boolean refresh) {
    if (isScanning()) {
      // Inside the clean interval, measured in milliseconds since the last clean, the alert is
      // hidden whatever size was scanned.
      if (System.currentTimeMillis() - SPHelper.getInstance().getLong("last_clean_trash_time", 0L) < ConfigUtilKt.getCleanTrashInterval()) {
        this.viewRef.get().hideCleanAlert();
      } else {
        long l = SPHelper.getInstance().getLong("scan_result_size", 0L);
        // Any stored size of one byte or more is shown, passed both converted and raw; zero or a
        // missing value resets the alert.
        if (l >= 1L) {
          StorageSize storageSize = StorageUtil.convertStorageSize(l);
          this.viewRef.get().showStorageSize(storageSize, l);
        } else {
          this.viewRef.get().resetCleanAlert();
        } 
      } 
    } else {
      // No storage access: no junk size is known, so the junk alert is cleared (showError would exit the app).
      this.viewRef.get().resetCleanAlert();
    } 
  }
  
  @Override
  public void stopScan() {
    String str = isScanning() ? "Y" : "N";
    UpEventUtil.logProperty("permission_storage_read", str);
  }
  
  @Override
  public void release() {
    String str = isEnabled() ? "Y" : "N";
    UpEventUtil.logProperty("permission_imprecise_location", str);
  }
  
  @Override
  public void resume() {
    CleanPermissionHelper.isAutoStartAllowed();
    if (SPHelper.getInstance().getBoolean("first_check_permission_remind", true)) {
      // The flag is cleared before the check, so this block runs once while the preference
      // persists, whatever needAutoStartPermission returns.
      SPHelper.getInstance().putBoolean("first_check_permission_remind", false);
      if (CleanPermissionHelper.needAutoStartPermission())
        SPHelper.getInstance().putBoolean("need_check_auto_start_permission_remind_after_clean", true); 
    } 
  }
  
  @Override
  public boolean isEnabled() {
    return PermissionsHelper.hasPermissions(this.context, new String[] { "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION" });
  }
  
  /**
   * Serves as the error consumer for the sticky subscription; without one, RxJava 2 would route
   * errors to its global handler as OnErrorNotImplementedException.
   */
  private static void ignoreError(Throwable error) throws Exception {}
}
