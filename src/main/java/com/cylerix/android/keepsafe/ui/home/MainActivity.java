/*
 * Hosts the home screen: a ViewPager of two or three fragment pages kept in step with a bottom tab
 * bar, plus work run at start-up such as the update check, a stored subscription upload and ad
 * preloading. Events arrive through RxBus subscriptions set up in initListener, and through a
 * message observer added on resume and removed on stop, which turns JSON task messages into
 * actions on the main page. The stopped, fromRewardAd and rewardPending flags are shared by the
 * reward-ad path: showRewardAd sets them, and onStop and the RxBus handlers read them. Back
 * presses pop added fragments first, then may show a one-time dialog, then need two presses within
 * a second to finish, and finishing exits the app from onStop.
 */
package com.cylerix.android.keepsafe.ui.home;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.android.skyunion.bonus.core.BonusCenter;
import com.android.skyunion.bonus.core.MsgObserver;
import com.android.skyunion.bonus.ui.BonusFragment;
import com.android.skyunion.bonus.ui.video.TaskDoneDialog;
import com.cylerix.android.keepsafe.command.AccelerationRefreshCommand;
import com.cylerix.android.keepsafe.command.JumpToTabCommand;
import com.cylerix.android.keepsafe.command.RestartAppCommand;
import com.cylerix.android.keepsafe.command.RewardADCommand;
import com.cylerix.android.keepsafe.command.RewardAdSuccessCommand;
import com.cylerix.android.keepsafe.constants.Constants;
import com.cylerix.android.keepsafe.data.DataManager;
import com.cylerix.android.keepsafe.data.net.model.CreateOrderModel;
import com.cylerix.android.keepsafe.data.net.model.VersionModel;
import com.cylerix.android.keepsafe.service.UpdateNotificationHelper;
import com.cylerix.android.keepsafe.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.ui.dialog.AutoStartDialog;
import com.cylerix.android.keepsafe.ui.dialog.UpdateDialog;
import com.cylerix.android.keepsafe.ui.permission.PermissionControllActivity;
import com.cylerix.android.keepsafe.util.ADFrom;
import com.cylerix.android.keepsafe.util.AdManager;
import com.cylerix.android.keepsafe.util.AppThreadPoolExecutor;
import com.cylerix.android.keepsafe.util.BonusUtils;
import com.cylerix.android.keepsafe.util.CheckingUtils;
import com.cylerix.android.keepsafe.util.CleanPermissionHelper;
import com.cylerix.android.keepsafe.util.LocalManageUtil;
import com.cylerix.android.keepsafe.util.RxUtils;
import com.cylerix.android.keepsafe.util.ToastUtils;
import com.cylerix.android.keepsafe.widget.NavigationView;
import com.syvitia.libs.statistics.IGGAgent;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.R;
import com.skyunion.android.base.RxBaseFragment;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.net.model.ResponseModel;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.NetworkUtils;
import com.skyunion.android.base.utils.SPHelper;
import com.skyunion.android.base.utils.TimeUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    /**
     * Pages in adapter order: main at 0, the bonus page at 1 only when checking is enabled, then
     * the me page last; tab indexes follow this order.
     */
    List<RxBaseFragment> fragments;
    @BindView(com.ikeepapps.android.novasecurity.R.id.tab_layout)
    NavigationView mTabLayout;
    @BindView(com.ikeepapps.android.novasecurity.R.id.view_pager)
    ViewPager mViewPager;
    Disposable restartSubscription;
    Disposable accelerationSubscription;
    private BonusFragment bonusFragment;
    private MeFragment meFragment;
    /**
     * Time in ms of the last back press that only showed the quit toast; exitOnDoubleBack compares
     * the next press against it.
     */
    private long lastBackPressTime;
    private UpdateDialog updateDialog;
    /** Set by a page that takes the back key first (none does yet); true when it handled it. */
    interface BackHandler { boolean handleBackPress(); }
    private BackHandler backHandler;
    /**
     * True while a version request is in flight, so another checkUpdate call meanwhile returns at
     * once; reset by onError or onComplete.
     */
    private boolean checkingUpdate;
    @BindView(com.ikeepapps.android.novasecurity.R.id.vg_bonus)
    RelativeLayout vg_bonus;

    private String jumpPage;
    private int jumpMode;
    private int jumpFrom;
    private int powerType;
    private MainFragment mainFragment;
    /**
     * Set in onStop unless that stop came from showing a reward ad; while true, both reward RxBus
     * handlers return without acting.
     */
    boolean stopped = false;
    /**
     * Set by showRewardAd so the next onStop, when the ad covers this screen, leaves stopped
     * false; onStop clears it again.
     */
    boolean fromRewardAd = false;
    private TaskDoneDialog taskDoneDialog;
    /**
     * Set when the task dialog's callback starts a reward video; the next loaded-ad event then
     * notifies the dialog's dismiss listener once and clears it.
     */
    boolean rewardPending = false;
    /**
     * Added to BonusCenter in onResume and removed in onStop, so task messages reach this activity
     * only between those calls.
     */
    private MsgObserver msgObserver = (msg) -> MainActivity.this.handleJsMessage(msg);

    @Override
    protected int getLayoutId() {
        return com.ikeepapps.android.novasecurity.R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // isMainActivityAlive stays true until onDestroy sets it back to false.
        Constants.pendingAction = "";
        Constants.isMainActivityAlive = true;

        BonusCenter.INSTANCE.ensureTasksLoaded();
    }

    @Override
    protected void onRestart() {
        // Cleared before super so the reward handlers act again once the user is back; the update
        // check returns early if one is running or its dialog is shown.
        stopped = false;
        super.onRestart();
        checkUpdate(false);
    }

    @Override
    protected void onResume() {
        stopped = false;
        super.onResume();
        loadAds();
        IGGAgent.getInstance().flushEvents();
        BonusCenter.INSTANCE.addMsgObserver(msgObserver);
        System.out.println("==================add");
    }

    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("==================remove");
        // Paired with addMsgObserver in onResume, so task messages stop arriving while the
        // activity is stopped.
        BonusCenter.INSTANCE.removeMsgObserver(msgObserver);

        L.log("MainActivity  onStop");
        if (!fromRewardAd) {
            stopped = true;
        }
        fromRewardAd = false;

        // When the activity is finishing, as after the double back press, the whole app is exited
        // rather than only this screen.
        if (isFinishing()) {
            exitApp();
        }
    }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (null != updateDialog) {
      // dismissAllowingStateLoss avoids the exception a plain dismiss throws once state is saved,
      // which may already be the case by onDestroy.
      if (updateDialog.isAdded()) updateDialog.dismissAllowingStateLoss();
      updateDialog = null;
    }
    // The acceleration subscription has no bindToLifecycle, so disposing it here is what ends it.
    if (null != restartSubscription) {
      restartSubscription.dispose();
      restartSubscription = null;
    }
    if (null != accelerationSubscription) {
      accelerationSubscription.dispose();
      accelerationSubscription = null;
    }
    Constants.isMainActivityAlive = false;
    com.android.skyunion.statistics.Constants.mainPageOpened = false;
  }

  @Override
  protected void initExtra() {
      Intent intent = getIntent();
      // Missing extras fall back to a null page, mode 0, from 0 and power type -1; these values
      // are only handed to MainFragment in initFragments.
      jumpPage = intent.getStringExtra("extra_jump_page");
      jumpMode = intent.getIntExtra("intent_param_mode", 0);
      jumpFrom = intent.getIntExtra("intent_param_from", 0);
      powerType = intent.getIntExtra("extra_power_type", -1);
  }

    private void initFragments() {

        fragments = new ArrayList<>();
        mainFragment = new MainFragment();
        // The launch jump is only stored on the fragment here; jumps from later intents go through
        // processJump in onNewIntent instead.
        mainFragment.setPendingJump(jumpMode,jumpFrom, jumpPage, powerType);
        // The menu adds MoreFragment over the whole content view and onto the back stack, so
        // onBackPressed pops it before any exit logic runs.
        mainFragment.setMenuClickListener(() -> getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MoreFragment()).addToBackStack(null).commit());
        fragments.add(mainFragment); // 0
        if (CheckingUtils.Companion.isCheckEnabled()) {
            bonusFragment = new BonusFragment();
            fragments.add(bonusFragment); // 1
        }
        meFragment = new MeFragment();
        fragments.add(meFragment);


        // Keeps every page alive off screen: with three pages the limit is 2, with two pages it is
        // 1, so switching tabs tears no page down.
        mViewPager.setOffscreenPageLimit(fragments.size() - 1);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the tab bar in step with swipes; initTabs handles the other direction,
                // where tab taps move the pager.
                mTabLayout.setCurrentTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar();

        //初始化fragment
        initFragments();
        initTabs();
        // The dialog must exist before checkUpdate runs, because checkUpdate calls isAdded on it
        // without a null check.
        updateDialog = new UpdateDialog();
        checkUpdate(false);
        // Runs on every view creation, so a stored subscription order that failed to upload is
        // tried again on the next launch.
        uploadVipPay();
        BonusUtils.INSTANCE.showCenter(getSupportFragmentManager());
    }

    @Override
    protected void initData() {

        //初始化线程池
        initThreadPool();
        //检查当前省电错误
       checkPowerErrorEvent();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (mainFragment != null) {
            mainFragment.onPermissionsGranted(requestCode, perms);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        if (mainFragment != null) {
            mainFragment.onPermissionsDenied(requestCode, perms);
        }
    }

    private void checkPowerErrorEvent() {
        // -1 means no stored time, and then the power notice is logged at once.
        long time = SPHelper.getInstance().getLong("up_power_error_event_time", -1L);
        if (-1 == time) {
            UpEventUtil.logPowerUseNotice(SPHelper.getInstance().getBoolean("power_error", true));
            return;
        }

        String oldTime = TimeUtil.formatDate(time);
        String newTime = TimeUtil.formatDate(System.currentTimeMillis());

        // Dates are compared as formatted strings, so the notice is logged when the stored time
        // formats to another day than now; e.g. stored yesterday evening and checked this morning,
        // it logs. Nothing here updates the stored time.
        if (!oldTime.equals(newTime)) {
            UpEventUtil.logPowerUseNotice(SPHelper.getInstance().getBoolean("power_error", true));
        }
    }

    private void loadAds() {

        AdManager.instance.getReloadTimer();
        AdManager.instance.getBannerAd();
        AdManager.instance.getCallback();

        AdManager.instance.preloadAds(this);
    }

    private void initThreadPool() {

        AppThreadPoolExecutor.INSTANCE.executeInitTasks();

        AppThreadPoolExecutor.INSTANCE.executeBackgroundTasks();
    }

  private void checkUpdate(final boolean isHand) {

        // A call while a request runs or the dialog is showing does nothing, so onRestart and
        // onNewIntent cannot stack requests or dialogs.
        if (checkingUpdate || updateDialog.isAdded()) {
          return;
        }
        checkingUpdate = true;
        DataManager.getInstance().getVersionInfo()
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<ResponseModel<VersionModel>>() {

              @Override
              public void onSubscribe(Disposable d) {

              }

              @Override
              public void onNext(ResponseModel<VersionModel> response) {

                // Null data or an is_lastest flag counts as up to date: the update notification is
                // cancelled and the tip flag cleared; any newer version sets the tip flag.
                final VersionModel versionModel = response.data;

                Set<String> ignoreVersions = SPHelper.getInstance().getStringSet("ignore_version");

                if (versionModel == null || versionModel.is_lastest) {
                  NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                  notificationManager.cancel(UpdateNotificationHelper.UPDATE_NOTIFICATION_ID);
                  SPHelper.getInstance().putBoolean("show_update_tip", false);
                } else {
                    SPHelper.getInstance().putBoolean("show_update_tip", true);
                  // Only a nonzero force_type shows the dialog. An ignored version is skipped on
                  // automatic checks but still shown when isHand is true; e.g. an ignored version
                  // found from onRestart shows nothing, from onNewIntent with extra_check_upgrade
                  // it shows.
                  if (versionModel.force_type != 0) {
                    //用户忽略过的版本不再弹出，若手动检测，强制弹出框
                    if (isHand || !ignoreVersions.contains(versionModel.version)) {
                      if (updateDialog != null) {
                        updateDialog.setModel(versionModel);
                        // The dialog is shown only while the activity is not finishing and its
                        // state is not saved, since committing a show after saving state throws.
                        if (!isFinishing() && !getSupportFragmentManager().isStateSaved()) {
                            updateDialog.show(getSupportFragmentManager(), UpdateDialog.class.getName());
                        }
                      }
                    }
                  }
                }
                if (null != meFragment) {
                  meFragment.noOp();
                }
              }

              @Override
              public void onError(Throwable e) {
                e.printStackTrace();
                // Both terminal callbacks reset the flag, which lets the next checkUpdate call
                // through.
                checkingUpdate = false;
              }

              @Override
              public void onComplete() {
                checkingUpdate = false;
              }
            });
      }

    @Override
    protected void initListener() {

        // Sticky, so a RestartAppCommand posted before this subscription still arrives. Each
        // subscription here passes an error consumer that ignores the throwable; an error still
        // ends that subscription, but does not reach RxJava's global error handler.
        restartSubscription = RxBus.getInstance().toObservableSticky(RestartAppCommand.class)
            .compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(MainActivity.this::onRestartAppCommand,
                MainActivity::ignoreRestartError);

        // service access 后台进程清理完成
        accelerationSubscription = RxBus.getInstance().toObservable(AccelerationRefreshCommand.class).observeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MainActivity.this::onAccelerationRefresh,
                MainActivity::ignoreAccelerationError);

        // Jump to TAB
        RxBus.getInstance().toObservable(JumpToTabCommand.class).observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MainActivity.this::onJumpToTab,
                MainActivity::ignoreJumpToTabError);
    // Observed on the main thread because the handler shows dialogs.
    RxBus.getInstance().toObservable(RewardADCommand.class)
        .compose(bindToLifecycle())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(MainActivity.this::onRewardAdCommand,
            MainActivity::ignoreRewardAdError);

    // No scheduler is given, so this handler runs on whatever thread the bus delivers the command
    // on.
    RxBus.getInstance().toObservable(RewardAdSuccessCommand.class)
        .compose(bindToLifecycle())
        .subscribe(MainActivity.this::onRewardAdSuccess,
            MainActivity::ignoreRewardAdSuccessError);
  }

    private void onRestartAppCommand(RestartAppCommand restartAppCommand) throws Exception {
        L.log("RestartAppCommand");
      // Removing the sticky copy keeps a later sticky subscription from receiving the same restart
      // again.
      RxBus.getInstance().removeStickyEvent(RestartAppCommand.class);
      updateLanguage();
    }

    private void onAccelerationRefresh(AccelerationRefreshCommand refreshCommand) throws Exception {
        openActivity(MainActivity.class);
        L.log("service access 后台进程清理完成");
    }

    private void onJumpToTab(JumpToTabCommand jumpToTabCommand) throws Exception {
        // The index is used as given against the pages list; without the bonus page, index 1 is
        // the me page.
        mViewPager.setCurrentItem(jumpToTabCommand.getTabIndex());
        mTabLayout.setCurrentTab(jumpToTabCommand.getTabIndex());
    }

    private void onRewardAdCommand(RewardADCommand refreshCommand) throws Exception {
        // Ignored while finishing or stopped, so an ad load reported while the user is elsewhere
        // does not pop a dialog.
        if(isFinishing())return;
        if(stopped)return;
        if (refreshCommand.isAdLoaded()) {
            // At most one dialog is kept: it is built once and its dismiss listener clears the
            // field, so an event either builds a fresh dialog or shows the kept one again.
            if(taskDoneDialog == null) {
                taskDoneDialog = BonusUtils.INSTANCE.showTaskDoneDialog("view_video_ads", this::onRewardVideoGranted);
                taskDoneDialog.setOnDismissListener(this::onTaskDialogDismissed);
                taskDoneDialog.show(getSupportFragmentManager(), TaskDoneDialog.class.getName());
            }else if (taskDoneDialog != null){
                // After a reward video started from the dialog, the kept dialog's dismiss listener
                // is notified once before it is shown again, and the flag is cleared.
                if(rewardPending) {
                    taskDoneDialog.notifyDismissListener();
                    rewardPending = false;
                }
                taskDoneDialog.show(getSupportFragmentManager(),TaskDoneDialog.class.getName());
            }
        }
    }

    /**
     * Callback given to the task dialog; it returns a Unit for the Kotlin function type and starts
     * a reward video with rewardPending set.
     */
    private Unit onRewardVideoGranted() {
        rewardPending = true;
        showRewardAd();
        return null;
    }

    private void onTaskDialogDismissed(DialogInterface d) {
        taskDoneDialog = null;
    }

    private void onRewardAdSuccess(RewardAdSuccessCommand refreshCommand) throws Exception {
        if(isFinishing())return;
        System.out.println("激励视频 "+stopped);
        if(stopped)return;
        // The loading view shown by showRewardAd is hidden even when fromRewardAd is false.
        dismissLoading();
        if(!fromRewardAd)return;

        // -1 shows a network error toast, 1 shows a reward video again at the home placement, and
        // any other amount does nothing.
        switch (refreshCommand.getRewardAmount()) {
            case -1:
                ToastUtils.showToast(R.string.network_error_desc);
                break;
            case 1:
                AdManager.instance.showRewardVideo(ADFrom.PLACE_REWARD_HOME_N, this,vg_bonus);
                break;
        }

    }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return super.onKeyDown(keyCode, event);
  }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    L.log("MainActivity  onNewIntent");
    updateLanguage();
    // Read into locals, so the fields from the launching intent stay as they were; the jump runs
    // right away through processJump.
    int jumpMode = intent.getIntExtra("intent_param_mode", 0);
    int jumpFrom = intent.getIntExtra("intent_param_from", 0);
    int powerType = intent.getIntExtra("extra_power_type", -1);

    String jumpPage = intent.getStringExtra("extra_jump_page");
    if (null != mainFragment) {
        mainFragment.processJump(jumpMode,jumpFrom, jumpPage, powerType);
    }
    // This is the only path that passes isHand true, which shows the dialog even for an ignored
    // version.
    boolean isCheckUpdate = intent.getBooleanExtra("extra_check_upgrade", false);
    if (isCheckUpdate) {
      checkUpdate(true);
    }

  }

    public void showBonusTab() {
        // Index 1 is the bonus page only when checking is enabled, so otherwise nothing happens;
        // onVisible is also called directly besides the page switch.
        if(CheckingUtils.Companion.isCheckEnabled()) {
            mViewPager.setCurrentItem(1);
            mTabLayout.setCurrentTab(1);

            if (bonusFragment != null) {
                bonusFragment.onVisible();
            }
        }
    }

    public void updateLanguage() {
      // Logs the current language code as a statistics property; called on restart commands and on
      // every new intent.
      String lanCode = LocalManageUtil.getLanguageCode(BaseApp.getInstance().getContext());
      L.log("RestartAppCommand updateLanguage = " + lanCode);
      UpEventUtil.logProperty("setting_lang", lanCode);
    }

    /**
     * 按消息的type分发积分中心的任务
     * @param msg
     */
    private void handleJsMessage(String msg) {
        try {
            // A message that is not JSON or has no string type throws JSONException and is printed
            // and dropped. The exec types mark the main fragment as opened from a mission, then
            // open a feature by view id.
            JSONObject json = new JSONObject(msg);
            String type = json.getString("type");
            switch (type) {
                case "exec_clean_up":
                    mainFragment.fromMission = true;
                    mainFragment.trackAndOpen(com.cylerix.android.keepsafe.R.id.ll_clean);
                    break;
                case "exec_security_scan":
                    mainFragment.fromMission = true;
                    mainFragment.trackAndOpen(com.cylerix.android.keepsafe.R.id.rl_security);
                    break;
                case "exec_speed_up":
                    mainFragment.fromMission = true;
                    mainFragment.trackAndOpen(com.cylerix.android.keepsafe.R.id.ram_accelerate);
                    break;
                case "exec_power_saving":
                    mainFragment.fromMission = true;
                    mainFragment.trackAndOpen(com.cylerix.android.keepsafe.R.id.rl_app_lock);
                    break;
                // Starts a reward video at once and clears rewardPending, so the next loaded-ad
                // event does not notify the dialog.
                case "view_video_ads":
                    rewardPending = false;
                    showRewardAd();
                    break;
                // These types, and unknown ones, are accepted with no action.
                case "run_app":
                    break;
                case "comment_praise":
                    break;
                case "get_perm_autostart":
                // All three permission types open the same permission screen.
                case "get_perm_storage":
                case "get_perm_readotherapps":
                    openActivity(PermissionControllActivity.class);
                    break;
                case "client_type_tab_bonus_20200825":
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showRewardAd() {
        // fromRewardAd lets the coming onStop leave stopped false, so the reward handlers still
        // act when the ad ends.
        fromRewardAd = true;
        stopped = false;
        // No ready ad and no network: a toast and nothing more. No ready ad but a network: a
        // loading view until onRewardAdSuccess hides it. A ready ad is shown with no loading view.
        if (!AdManager.instance.isAdReady(AdManager.UNIT_REWARD) && !NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(com.android.skyunion.bonus.R.string.Subscribe_NoNet);
            return;
        }
        if(!AdManager.instance.isAdReady(AdManager.UNIT_REWARD) && NetworkUtils.isNetworkAvailable(this)) {
            showLoading();
        }
        AdManager.instance.showRewardVideo(ADFrom.PLACE_REWARD_HOME_N,this,vg_bonus);
    }

    /**
     * 彻底退出应用
     */
    private void exitApp() {
        BaseApp.getInstance().exit();
    }

    @Override
    public void onBackPressed() {
        // Order: a back handler if one is set, then fragments on the back stack such as
        // MoreFragment, then the one-time auto-start dialog, then the double-back exit.
        if (null == backHandler || !backHandler.handleBackPress()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                if (!showAutoStartDialog()) {
                    exitOnDoubleBack();
                }
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    private boolean showAutoStartDialog() {
        // Returns true only when the dialog is shown now, which uses up this back press; it shows
        // at most once, tracked by has_show_auto_start_dialog, and never once auto start is
        // allowed.
        if (!CleanPermissionHelper.needAutoStartPermission()){
            return false;
        }

        boolean isStartRequestAllowed = SPHelper.getInstance().getBoolean("background_auto_start_is_allowed", false);
        boolean isDialogShowed = SPHelper.getInstance().getBoolean("has_show_auto_start_dialog",false);
        if (!isDialogShowed && !isStartRequestAllowed){
            AutoStartDialog autoStartDialog = new AutoStartDialog();
            autoStartDialog.show(getSupportFragmentManager());
            logEvent("More_Quitpop_Show");
            SPHelper.getInstance().putBoolean("has_show_auto_start_dialog", true);
            return true;
        }
        return false;
    }

    private void exitOnDoubleBack() {
        long now = System.currentTimeMillis();

        // Two presses under 1000 ms apart finish; e.g. presses at 0 and 800 ms finish, while at 0
        // and 1500 ms the second press only shows the toast again and starts a new window.
        // Finishing then leads to exitApp in onStop.
        if (now - lastBackPressTime < 1000) {
            // first_main is cleared only on this exit path.
            SPHelper.getInstance().putBoolean("first_main", false);
            finish();
            System.gc();
        } else {
            lastBackPressTime = now;
            ToastUtils.showToast(getString(com.android.skyunion.bonus.R.string.app_quit));
        }
    }

    private void uploadVipPay() {
        try {
            // The stored map is kept until the server call succeeds, when clearVipPay stores null.
            // Errors, including one from reading the stored object, are printed and the map stays
            // for the next try.
            if (SPHelper.getInstance().getObject("vip_pay", Map.class) != null) {
                Map map = SPHelper.getInstance().getObject("vip_pay", Map.class);
                DataManager.getInstance()
                    .createSubscriptionOrder(map)
                    .compose(RxUtils.applySchedulers())
                    .subscribe(MainActivity::clearVipPay, Throwable::printStackTrace);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void clearVipPay(CreateOrderModel createOrderModel) throws Exception {
        SPHelper.getInstance().putObject("vip_pay", null);
    }

    private void initTabs() {
        mTabLayout.setOnTabSelectListener(new NavigationView.OnTabSelectListener() {
            @Override
            public void onTabSelected(int position) {

                // Tab 1 is logged as earn only when the bonus page exists, because otherwise
                // position 1 is the me page.
                switch (position) {
                    case 0:
                        logEvent("Home_Tab_Home_Click");
                        break;
                    case 1:
                        logEvent(bonusFragment != null ? "Home_Tab_Earn_Click" : "Home_Tab_Me_Click");
                        break;
                    case 2:
                        logEvent("Home_Tab_Me_Click");
                        break;
                }
                // false skips the scroll animation; onPageSelected then sets the tab again.
                mViewPager.setCurrentItem(position, false);
            }

        });

    }

    private static void ignoreRewardAdSuccessError(Throwable t) throws Exception {
    }

    private static void ignoreRewardAdError(Throwable t) throws Exception {
    }

    private static void ignoreJumpToTabError(Throwable t) throws Exception {
  }

  private static void ignoreAccelerationError(Throwable t) throws Exception {
    }

    private static void ignoreRestartError(Throwable t) throws Exception {
    }

  @SuppressLint("WrongConstant")
  private class MainPagerAdapter extends FragmentPagerAdapter {
    private List<RxBaseFragment> fragments;

    MainPagerAdapter(FragmentManager fm, List<RxBaseFragment> fragments) {
      // With this behaviour only the visible page is resumed and the others stay started, so
      // onResume in a page marks it as the one shown.
      super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
      this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
      // Returns the prebuilt instances from the list, so the adapter and the activity fields share
      // the same fragments.
      return fragments.get(position);
    }

    @Override
    public int getCount() {
      return fragments.size();
    }
  }

}
