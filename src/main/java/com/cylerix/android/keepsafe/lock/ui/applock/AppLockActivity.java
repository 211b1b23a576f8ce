/*
 * Shows the lockable apps in a pull-to-refresh list and lets the user lock or unlock an app by
 * tapping its row, while AppLockPresenter handles storage, permission checks and the lock service.
 * initView creates the presenter before the adapter and header, because both read from it; the
 * presenter then sends list and tip updates back through the AppLockContract.View methods. On each
 * resume the screen recomputes the permission tip and then either starts the lock service or shows
 * a dialog for missing permissions. Confirming that dialog opens the system settings and, in one
 * path, polls every second until no permission is missing, then opens MainActivity.
 */
package com.cylerix.android.keepsafe.lock.ui.applock;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.android.skyunion.bonus.R;
import com.cylerix.android.keepsafe.lock.adapter.AppLockAdapter;
import com.cylerix.android.keepsafe.lock.adapter.section.AppLockSection;
import com.cylerix.android.keepsafe.lock.data.local.helper.LocalAppDaoHelper;
import com.cylerix.android.keepsafe.lock.data.local.helper.SceneDaoHelper;
import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.cylerix.android.keepsafe.lock.data.model.PermissionModel;
import com.cylerix.android.keepsafe.lock.dialog.Necessary2Dialog;
import com.cylerix.android.keepsafe.lock.ui.permission.LockPermissionActivity;
import com.cylerix.android.keepsafe.lock.ui.setting.LockSettingActivity;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.ui.home.MainActivity;
import com.cylerix.android.keepsafe.util.PermissionUtilKt;
import com.cylerix.android.keepsafe.widget.FloatWindow;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.utils.DeviceUtils;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.PermissionsHelper;
import com.skyunion.android.base.utils.SPHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen listing apps in locked, recommended and other sections, while the presenter owns data and
 * permission checks. armLockCheck arms a lock check for the next onResume and, after 1111 ms, asks
 * for the hot app list only if it is over a week old. unlockPendingApp sets pendingApp locked only
 * when both pendingApp and lockedPosition are set, then clears pendingApp so it acts once.
 */
public class AppLockActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,AppLockContract.View {@BindView(com.cylerix.android.keepsafe.R.id.recyclerView) RecyclerView recyclerView;@BindView(com.cylerix.android.keepsafe.R.id.swipeRefreshLayout) SwipeRefreshLayout swipeRefreshLayout;private boolean openMainOnPermission;private AppLockPresenter presenter;protected LocalAppDaoHelper localAppDao;protected SceneDaoHelper sceneDao;protected AppLockAdapter adapter;private boolean pendingLockCheck;private ScaleAnimation scaleAnimation;private List<String> pendingNames;private TextView protectingNumView;private Necessary2Dialog necessaryDialog;private List<LocalApp> appList;private RelativeLayout rootLayout;protected int lockedPosition = -1;protected int checkedPosition = -1;private LocalApp pendingApp;private LocalApp firstLockedApp = null;private Timer permissionTimer;public void armLockCheck(){this.pendingLockCheck = true;BaseApp.postDelayed(this::refreshHotAppList,1111L);}private void refreshHotAppList(){if (this.presenter != null){this.presenter.refreshHotAppsIfStale();
}
}private void unlockPendingApp(){if (this.pendingApp == null || this.lockedPosition == -1) return;presenter.setAppLocked(this.pendingApp,true);adapter.refreshNotifyItemChanged(this.lockedPosition);this.pendingApp = null;
}
/**
 * Each restart asks the presenter to start the lock service. The presenter does nothing unless the
 * required permissions are granted, at least one app is locked and the service is not already
 * running.
 */
@Override protected void onRestart(){super.onRestart();L.log(AppLockActivity.class.getSimpleName() + " onRestart");this.presenter.startLockServiceIfNeeded();
}
/**
 * The permission tip is recomputed and any floating permission guide is dismissed. A stored first
 * app, if present, goes to onFirstAppChanged. On API 21 and above the service starts only when
 * usage access is granted and, on devices that require it, background pop-up permission is granted
 * too; otherwise the necessary-permission dialog appears. Below API 21 the start is tried
 * directly.
 */
@Override public void onResume(){super.onResume();L.log(AppLockActivity.class.getSimpleName() + " onResume");this.presenter.checkPermissionStatus();FloatWindow.INSTANCE.dismissPermissionViewDelayed(this.getApplicationContext());if (SPHelper.getInstance().getObject("save_first_app_name",LocalApp.class) != null){this.onFirstAppChanged(SPHelper.getInstance().getObject("save_first_app_name",LocalApp.class));}if (Build.VERSION.SDK_INT >= 21){if (!this.presenter.needsLockPermission() && (!DeviceUtils.requiresPopupPermission() || PermissionUtilKt.hasBackgroundPopupPermission(this.getApplicationContext()))){this.presenter.startLockServiceIfNeeded();}else{this.showNecessaryDialog();}}else{this.presenter.startLockServiceIfNeeded();
}
// The log shows the milliseconds since the stored time_in value. pendingLockCheck is set by
// armLockCheck and is not cleared here, so every later resume with usage access calls
// unlockPendingApp. That call does nothing unless both a pending app and a position are set.
L.log("AppLock MainOnAppLockResume  " + (System.currentTimeMillis() - SPHelper.getInstance().getLong("time_in",0L)));if (this.pendingLockCheck){L.log("AppLock Log onResume appLock ");if (!this.presenter.needsLockPermission()){this.unlockPendingApp();}
}
// Once the database is marked initialized, the spinner that initView started is stopped, so a
// resume after init does not leave the list shown as refreshing.
if (SPHelper.getInstance().getBoolean("lock_is_init_db",false)){L.log("AppLock initRecommend 1 ");swipeRefreshLayout.setRefreshing(false);
}
}
@Override protected int getLayoutId(){return com.ikeepapps.android.novasecurity.R.layout.fragment_app_lock_layout;
}
@Override protected void initViews(){
}
/**
 * Order matters here: the presenter must exist before getSections and createHeaderView run, since
 * both read from it. The spinner stays on until the presenter reacts to an InitAppCommand by
 * calling showFirstData or hideRefreshing.
 */
@Override protected void initView(Bundle bundle){initTitleBar();titleBar.setSubPageTitle(R.string.applock_txt_title);      titleBar.setPageRightBtn(this,com.ikeepapps.android.novasecurity.R.drawable.ic_toolbar_setup,com.ikeepapps.android.novasecurity.R.string.Subscribe_Setting);presenter = new AppLockPresenter(getApplicationContext(),this);adapter = new AppLockAdapter(getSections());adapter.setHeaderView(createHeaderView());recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));recyclerView.setAdapter(adapter);swipeRefreshLayout.setOnRefreshListener(this);showLoading();recordUpEvent("TabBarLockClick");
}
/**
 * The header is inflated once and cached, so later calls return the same view. The protected count
 * comes from the presenter's most recent getSections call, which initView makes just before this
 * one, so the number matches the list.
 */
View headerView;TextView warningTitle;TextView warningDesc;View permissionView;private View createHeaderView(){if (headerView != null) return headerView;headerView = LayoutInflater.from(getApplicationContext()).inflate(com.ikeepapps.android.novasecurity.R.layout.lock_header_view,null);protectingNumView = (TextView)headerView.findViewById(com.cylerix.android.keepsafe.R.id.tv_protecting_num);permissionView = headerView.findViewById(com.cylerix.android.keepsafe.R.id.permission_ll);warningTitle = (TextView)headerView.findViewById(com.cylerix.android.keepsafe.R.id.waring_title);warningDesc = (TextView)headerView.findViewById(com.cylerix.android.keepsafe.R.id.waring_desc);permissionView.setOnClickListener(this);setProtectingCount(this.presenter.getProtectingNum());return headerView;
}
/**
 * A null model hides the permission row; otherwise the row shows the model's title and
 * description. Tapping the row opens LockPermissionActivity through onClick.
 */
@Override public void showPermissionTip(PermissionModel model){if (model == null){permissionView.setVisibility(View.GONE);}else{permissionView.setVisibility(View.VISIBLE);warningTitle.setText(model.title);warningDesc.setText(model.description);
}
}
/**
 * The first-visit flag is cleared on the first run, and armLockCheck arms the lock check for the
 * next onResume.
 */
@Override public void initData(){localAppDao = new LocalAppDaoHelper(null);sceneDao = new SceneDaoHelper();if (SPHelper.getInstance().getBoolean("is_first_into_applock",true)){SPHelper.getInstance().putBoolean("is_first_into_applock",false);}this.armLockCheck();L.log("AppLock initData ");
}
/**
 * The presenter clears and refills one shared list on each call, so a list returned earlier is the
 * same object and is refilled as well.
 */
private List<AppLockSection> getSections(){return presenter.getSections();
}
/**
 * createHeaderView must run first, because protectingNumView is assigned there.
 */
public void setProtectingCount(int count){this.protectingNumView.setText(this.getString(R.string.applock_txt_lock9,String.valueOf(count)));
}
/**
 * Child-view clicks are ignored; only whole-row taps act.
 */
@Override public void initListener(){adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener(){
@Override public void onItemChildClick(BaseQuickAdapter adapter,View view,int pos){}
});adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener(){
// On API 21 and above, a tap without usage access shows the permission dialog instead of toggling
// the app.
@Override public void onItemClick(BaseQuickAdapter adapter,View view,int pos){if (Build.VERSION.SDK_INT >= 21 && AppLockActivity.this.presenter.needsLockPermission()){AppLockActivity.this.showNecessaryDialog();return;
}
// Rows that carry no LocalApp are ignored. An app row flips its locked flag, which the presenter
// saves, and only that row is redrawn. The app therefore stays in its current section until the
// list is next rebuilt.
AppLockSection item = (AppLockSection)adapter.getItem(pos);if (item == null) return;LocalApp localApp = item.t;if (localApp == null) return;if (localApp.getIsLocked()) {AppLockActivity.this.presenter.setAppLocked(localApp,false);}else {AppLockActivity.this.presenter.setAppLocked(localApp,true);
}
adapter.refreshNotifyItemChanged(pos);if (AppLockActivity.this.firstLockedApp != null && localApp != null) {return;
}
}
});
}
/**
 * Only the permission row in the header is handled.
 */
@Override public void onClick(View v){if (v.getId() == com.cylerix.android.keepsafe.R.id.permission_ll){this.openActivity(LockPermissionActivity.class);}
}
/**
 * Both branches reload the sections and stop the spinner. The first branch is taken when a
 * recommended app is locked, the note switch is on and the shortcut switch is off; it only stops
 * the spinner before reloading.
 */
@Override public void onRefresh(){L.log("AppLock onRefresh ");if (this.hasLockedApps() && SPHelper.getInstance().getBoolean("switch_note_status",false) && !SPHelper.getInstance().getBoolean("switch_shortcut_lock_1",false)){swipeRefreshLayout.setRefreshing(false);adapter.setNewData(getSections());return;
}
adapter.setNewData(getSections());swipeRefreshLayout.setRefreshing(false);
}
private boolean hasLockedApps(){if (localAppDao.hasRecommendedLocked()){return true;}return false;
}
/**
 * Called by the presenter when an InitAppCommand of type 0 arrives.
 */
@Override public void showFirstData(){L.log("AppLock LoadFirstData ");L.log("initRecommend 6 ");adapter.setNewData(getSections());swipeRefreshLayout.setRefreshing(false);
}
/**
 * Called by the presenter for an InitAppCommand of type -1.
 */
@Override public void hideRefreshing(){swipeRefreshLayout.setRefreshing(false);
}
@Override public void showLoading(){swipeRefreshLayout.setRefreshing(true);
}
@Override public void onPause(){super.onPause();L.log("AppLock onPause");
}
/**
 * If firstLockedApp is still locked, the branches decide by pop-up setting support, API level and
 * usage access whether to call showBackgroundPermissionTip.
 */
@Override public void onDestroy(){L.log("AppLock onDestroyView");if (this.firstLockedApp != null){boolean flag = false;if (localAppDao != null) flag = localAppDao.isPkgLocked(this.firstLockedApp.getPackageName());if (flag){L.log("SHOW NOTE onDestroy " + this.firstLockedApp.getPackageName());if (DeviceUtils.hasPopupPermissionSetting()){if (Build.VERSION.SDK_INT >= 21 && this.presenter.needsLockPermission() && !SPHelper.getInstance().getBoolean("allows_background_pop_up_interface",false)){this.showBackgroundPermissionTip();
}
if (Build.VERSION.SDK_INT < 21){this.showBackgroundPermissionTip();
}
}else{if (Build.VERSION.SDK_INT >= 21 && this.presenter.needsLockPermission()){this.showBackgroundPermissionTip();
}
if (Build.VERSION.SDK_INT < 21){this.showBackgroundPermissionTip();
}
}
}
}
// This must run before releaseResources, because the presenter's release nulls the DAO that
// toggleLockService reads. The work thread is stopped when no app is locked and started otherwise.
if (this.presenter != null) {this.presenter.toggleLockService();
}
super.onDestroy();this.releaseResources();
}
/**
 * Cancelling the timer stops the once-per-second permission poll after the screen is gone.
 */
private void releaseResources(){L.log("AppLockFragment release");if (this.permissionTimer != null){this.permissionTimer.cancel();this.permissionTimer = null;}if (this.scaleAnimation != null){this.scaleAnimation.cancel();this.scaleAnimation = null;
}
if (this.pendingNames != null){this.pendingNames = null;
}
if (this.appList != null){this.appList.clear();this.appList = null;
}
// updateLockedAppCount must come before release, since release nulls the DAO it counts from.
if (this.presenter != null){this.presenter.updateLockedAppCount();this.presenter.release();
}
if (this.rootLayout != null){this.rootLayout.setOnClickListener(null);
}
this.rootLayout = null;
}
@Override public void onBackClick(){super.onBackClick();this.finish();
}
/**
 * The dialog is built once and reused, and the isAdded check stops repeated resumes or taps from
 * showing a second copy. Closing it finishes the activity; confirming starts the permission flow.
 * Both callbacks drop the reference, so the next call builds a new dialog.
 */
protected void showNecessaryDialog(){if (this.isFinishing()) return;if (this.necessaryDialog == null){this.necessaryDialog = new Necessary2Dialog();this.necessaryDialog.setListener(new Necessary2Dialog.OnClickListener(){
@Override public void onCloseClick(){AppLockActivity.this.necessaryDialog = null;AppLockActivity.this.finish();
}
@Override public void onConfirmClick(){AppLockActivity.this.recordUpEvent("LockRequirePermissionDialogConfirmClick");AppLockActivity.this.checkPermissions();AppLockActivity.this.necessaryDialog = null;
}
});}if (this.necessaryDialog.isAdded()) return;this.necessaryDialog.show(this.getSupportFragmentManager(),Necessary2Dialog.class.getSimpleName());}
/**
 * The title bar's right button opens the lock settings screen.
 */
@Override public void onClickRightBtn(){super.onClickRightBtn();L.log("onTitleRightTipPressed 1");this.openActivity(LockSettingActivity.class);}
/**
 * Each call asks for at most one missing permission: background pop-up first, on devices that
 * require it, and then usage access. When both are granted nothing happens.
 */
private void checkPermissions(){if (DeviceUtils.requiresPopupPermission() && !PermissionUtilKt.hasBackgroundPopupPermission(this.getApplicationContext())) {PermissionUtilKt.openBackgroundPopSettings(this.getApplicationContext());FloatWindow.INSTANCE.showPermissionViewBackPop(this.getApplicationContext());return;
}
// Polling starts only when pop-up permission is already granted, because the poll waits until no
// permission is missing.
if (!PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(),"android.permission.PACKAGE_USAGE_STATS")){this.requestUsagePermission();if (PermissionUtilKt.hasBackgroundPopupPermission(getApplication())){this.startPermissionPolling();
}
return;
}
}
private void showBackgroundPermissionTip(){}
/**
 * Opens usage-access settings with request code 10086 and marks that MainActivity should open once
 * permissions are granted. A floating guide follows 500 ms later.
 */
private void requestUsagePermission(){PermissionsHelper.openUsageAccessSettings(this,10086);      this.openMainOnPermission = true;BaseApp.postDelayed(this::showPermissionGuide,500L);      }
/**
 * Does nothing if the activity began finishing during the 500 ms delay.
 */
private void showPermissionGuide(){if (this.isFinishing()) return;recordUpEvent("PhoneBoost_PermissionApplication1_Guide_Show");FloatWindow.INSTANCE.showPermissionView(getApplication());}
// polls every second until no required permission is missing
private void startPermissionPolling(){if (this.permissionTimer == null){this.permissionTimer = new Timer();this.permissionTimer.schedule(new TimerTask(){
// Runs on the Timer's background thread, first with no delay and then every 1000 ms. A positive
// result is posted to the UI thread.
@Override public void run(){if (getApplication() == null || isFinishing()){return;
}
if (PermissionUtilKt.getMissingPermissions(getApplication()).size() == 0){BaseApp.runOnUiThread(this::onPermissionGranted);
}
}
// Cancelling and nulling the timer stops further checks. openMainOnPermission is cleared before
// MainActivity starts with intent_param_mode 30.
private void onPermissionGranted(){if (AppLockActivity.this.isFinishing()) return;FloatWindow.INSTANCE.dismissPermissionViewDelayed(getApplication());if (permissionTimer != null) {permissionTimer.cancel();permissionTimer = null;
}
if (openMainOnPermission){openMainOnPermission = false;Intent intent = new Intent(AppLockActivity.this.getApplication(),MainActivity.class);intent.putExtra("intent_param_mode",30);AppLockActivity.this.startActivity(intent);
}
}
},0L,1000L);}}
/**
 * Empty hook that onResume calls with the stored first app; being protected, it can be overridden
 * by a subclass.
 */
protected void onFirstAppChanged(LocalApp firstApp){}
}
