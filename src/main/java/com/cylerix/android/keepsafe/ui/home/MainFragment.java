/*
 * Drives the home screen of a device-maintenance app: it binds the layout, shows scan and badge
 * results pushed in by the presenter, and turns taps, shield actions and external launch requests
 * into feature screens. Taps reach onClick or trackAndOpen, which store clickedViewId and call
 * onItemClick; the open* helpers check permissions and either start the target screen or a
 * permission flow. Permission flows use dialogs, the usage-access settings screen and one-second
 * Timer polls, and replay clickedViewId with suppressTracking set once access is granted. External
 * launches are stored with setPendingJump and consumed by processJump on the next onResumeData.
 * The static Constants.from is overwritten on most paths, and its latest value travels with the
 * next screen opened.
 */
package com.cylerix.android.keepsafe.ui.home;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.skyunion.bonus.widget.BonusDashView;
import com.android.skyunion.component.ComponentFactory;
import com.cylerix.android.keepsafe.R;
import com.cylerix.android.keepsafe.command.BatteryChangeCommand;
import com.cylerix.android.keepsafe.command.BatteryReceiveCommand;
import com.cylerix.android.keepsafe.command.RefreshNotesCommand;
import com.cylerix.android.keepsafe.constants.Constants;
import com.cylerix.android.keepsafe.data.AccelerateManager;
import com.cylerix.android.keepsafe.data.model.UselessApk;
import com.cylerix.android.keepsafe.lock.command.ToAppLockCommand;
import com.cylerix.android.keepsafe.lock.ui.UnLockActivity;
import com.cylerix.android.keepsafe.lock.ui.applock.AppLockActivity;
import com.cylerix.android.keepsafe.lock.ui.safebox.SafeBoxGuideActivity;
import com.cylerix.android.keepsafe.receiver.NetWorkStateReceiver;
import com.cylerix.android.keepsafe.service.FileObsService;
import com.cylerix.android.keepsafe.service.KeepLiveService;
import com.cylerix.android.keepsafe.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.statistics.UserEventUtil;
import com.cylerix.android.keepsafe.ui.accelerate.AccelerateDetailActivity;
import com.cylerix.android.keepsafe.ui.accelerate.AccelerateScanAndListActivity;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.ui.base.BaseFragment;
import com.cylerix.android.keepsafe.ui.battery.BatteryDetailActivity;
import com.cylerix.android.keepsafe.ui.battery.BatteryScanAndListActivity;
import com.cylerix.android.keepsafe.ui.charge.PowerMsgActivity;
import com.cylerix.android.keepsafe.ui.clean.TrashCleanGlobalManager;
import com.cylerix.android.keepsafe.ui.clean.TrashListActivity;
import com.cylerix.android.keepsafe.ui.cpu.CPUDetailActivity;
import com.cylerix.android.keepsafe.ui.cpu.CPUScanAndListActivity;
import com.cylerix.android.keepsafe.ui.dialog.FlowPermissionStepDialog;
import com.cylerix.android.keepsafe.ui.dialog.FlowPermissionTipDialog;
import com.cylerix.android.keepsafe.ui.dialog.PermissonSingleDialog;
import com.cylerix.android.keepsafe.ui.flow.FlowMonitoringActivity;
import com.cylerix.android.keepsafe.ui.game.GameAccelerateActivity;
import com.cylerix.android.keepsafe.ui.imageclean.ImageCleanScanActivity;
import com.cylerix.android.keepsafe.ui.largefile.LargeFileCleanActivity;
import com.cylerix.android.keepsafe.ui.permission.DangerousPermissionsActivity;
import com.cylerix.android.keepsafe.ui.security.RiskFileActivity;
import com.cylerix.android.keepsafe.ui.security.SecurityActivity;
import com.cylerix.android.keepsafe.ui.security.SecurityFullScanActivity;
import com.cylerix.android.keepsafe.ui.simple.LowPowerActivity;
import com.cylerix.android.keepsafe.ui.simple.SafeLevelActivity;
import com.cylerix.android.keepsafe.ui.vip.AutoJunkFileActivity;
import com.cylerix.android.keepsafe.ui.vip.AutoSafeActivity;
import com.cylerix.android.keepsafe.ui.vip.VipActivity;
import com.cylerix.android.keepsafe.ui.wifi.WifiStatusActivity;
import com.cylerix.android.keepsafe.util.AppUtilsKt;
import com.cylerix.android.keepsafe.util.BonusUtils;
import com.cylerix.android.keepsafe.util.CheckingUtils;
import com.cylerix.android.keepsafe.util.CleanUnitUtil;
import com.cylerix.android.keepsafe.util.DateUtil;
import com.cylerix.android.keepsafe.util.IntentUtil;
import com.cylerix.android.keepsafe.util.LogUtil;
import com.cylerix.android.keepsafe.util.LowPowerUtil;
import com.cylerix.android.keepsafe.util.MainBadgerUtil;
import com.cylerix.android.keepsafe.util.PermissionUtilKt;
import com.cylerix.android.keepsafe.util.RemoteViewManager;
import com.cylerix.android.keepsafe.util.RxUtils;
import com.cylerix.android.keepsafe.util.SafeLevelUtils;
import com.cylerix.android.keepsafe.util.TemperatureUtils;
import com.cylerix.android.keepsafe.util.TransitionHelper;
import com.cylerix.android.keepsafe.util.UpEventAppAccess;
import com.cylerix.android.keepsafe.widget.FloatWindow;
import com.cylerix.android.keepsafe.widget.HomeScanShieldView;
import com.syvitia.common.DisplayUtil;
import com.syvitia.libs.statistics.IGGAgent;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.common.UserModel;
import com.skyunion.android.base.utils.ApkUtil;
import com.skyunion.android.base.utils.CommonUtil;
import com.skyunion.android.base.utils.DeviceUtils;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.PermissionsHelper;
import com.skyunion.android.base.utils.SPHelper;
import com.skyunion.android.base.utils.StorageUtil;
import com.skyunion.android.base.utils.model.StorageSize;
import com.skyunion.android.base.utils.statusbar.StatusBarUtil;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

/**
 * @desc 首页主界面
 */

public class MainFragment extends BaseFragment implements MainContract.View {
    /**
     * Disposed and nulled by disposeRefresh on each onResume.
     */
    private Disposable refreshDisposable;
    /**
     * Created in onCreate; most callers still guard against null before using it.
     */
    private MainContract.Presenter presenter;
    /**
     * Usage-access prompt built by showPermissionDialog; its confirm handler or the permission
     * polling task dismisses it and nulls the field.
     */
    private PermissonSingleDialog permissionDialog;
    /**
     * Second step of the data-monitoring permission flow; its dismiss listener nulls the field,
     * and startFlowPolling updates its rows while it is showing.
     */
    private FlowPermissionStepDialog flowStepDialog;
    /**
     * Set when the usage-access settings screen is opened from the permission dialog; onResume or
     * the polling task clears it, and whichever finds access granted first replays the stored
     * click.
     */
    private boolean waitingPermissionReturn;
    /**
     * True while onItemClick is replaying a click (after a permission grant or jump mode 20), so
     * the trackIfNotSuppressed helpers skip analytics; onClick and trackAndOpen reset it to false.
     */
    private boolean suppressTracking;
    private FlowPermissionTipDialog flowTipDialog;

    /**
     * Gets its rocket and map animators from startRocketAnimation after the first layout; onResume
     * starts it and onPause cancels it.
     */
    private AnimatorSet animatorSet = new AnimatorSet();
    /**
     * Called only for the tv_menu id in onItemClick; a null listener makes that tap do nothing.
     */
    private OnMenuClickListener menuClickListener;
    void setMenuClickListener(OnMenuClickListener listener) { menuClickListener = listener; }

    /**
     * Grown by the status bar height in initView.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.rl_security)
    public RelativeLayout rl_security;
    @BindView(R.id.rl_clean)
    public RelativeLayout rl_clean;
    @BindView(R.id.rl_cpu)
    public RelativeLayout rl_cpu;
    @BindView(R.id.rl_accelerate)
    public RelativeLayout rl_accelerate;
    /**
     * Bound to tv_menu: tapping it goes through onItemClick to the menu listener, and
     * updateSecurityTip sets its image on every resume.
     */
    @BindView(R.id.tv_menu)
    ImageView mTvSecurity;
    /**
     * Its visibility decides whether a security tap is logged as WithIcon or Normal.
     */
    @BindView(R.id.iv_shield_tip)
    ImageView mIvSecurityTip;
    @BindView(R.id.protected_days)
    TextView mProtectedDays;
    @BindView(R.id.tv_flow_desc)
    TextView mTvFlowDesc;
    @BindView(R.id.sv_content)
    NestedScrollView mSvContent;
    /**
     * Shows the memory percentage from refreshStatusTexts; its visibility picks the WithIcon or
     * Normal boost event.
     */
    @BindView(R.id.ram_alert)
    TextView mTvRamAlert;
    /**
     * Junk-size badge; showStorageSize shows it, and refreshView, hideCleanAlert and
     * resetCleanAlert hide it.
     */
    @BindView(R.id.phone_alert)
    TextView mTvCleanRomAlert;
    @BindView(R.id.ll_page_content)
    public LinearLayout llFunction;
    @BindView(R.id.btn_top_vip)
    TextView btnVip;
    @BindView(R.id.shield_bg)
    View shieldBg;
    @BindView(R.id.shield)
    HomeScanShieldView homeScanShieldView;
    /**
     * Its tag holds the blocked-notification count, or null when there is none;
     * openNotificationManage reads the tag to pick its target screen.
     */
    @BindView(R.id.tv_notice)
    TextView tv_show_notice;
    @BindView(R.id.tv_cpu)
    TextView tv_show_cpu;
    /**
     * Shows WiFi safety text, not battery text; refreshStatusTexts sets it.
     */
    @BindView(R.id.tv_battery)
    TextView tv_show_battery;
    /**
     * Power-saving text filled by updateBatteryText.
     */
    @BindView(R.id.txv_super_battery)
    TextView txv_super_battery;
    @BindView(R.id.layout_reject)
    LinearLayout layout_reject;
    @BindView(R.id.img_low_pow)
    TextView img_low_pow;
    @BindView(R.id.tv_wifi_alert)
    TextView tv_wifi_alert;
    @BindView(R.id.img_wifi_error)
    ImageView img_wifi_error;
    @BindView(R.id.txv_reject_not_read)
    TextView txv_reject_not_read;
    @BindView(R.id.ll_safe_level)
    LinearLayout llSafeLevel;
    @BindView(R.id.tv_level)
    TextView tvLevel;
    @BindView(R.id.vg_safe)
    LinearLayout vg_safe;
    /**
     * Shown only until the safebox entry is tapped once after an update.
     */
    @BindView(R.id.tv_new_tag)
    TextView tvNewTag;

    /**
     * Colour comes from setBackgroundColorRes, which showCounts calls for some shield modes.
     */
    @BindView(R.id.background)
    View backgroundView;
    /**
     * Shown only when CheckingUtils reports checks enabled; its dollar click switches tabs in the
     * host activity.
     */
    @BindView(R.id.bonusDashView)
    BonusDashView bonusDashView;


    /**
     * Runtime class name, so a subclass logs under its own name.
     */
    private final String logTag = getClass().getName();
    // 流量监控的使用情况访问权限是否已开启
    private boolean flowStatsPermission = true;
    /**
     * Starts true, set true in onResume and false in onStop; canUseTransition needs it to be true.
     */
    private boolean resumed = true;

    /**
     * Clearing resumed here keeps open* helpers from trying an activity transition while the page
     * is not visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        this.resumed = false;
    }

    /**
     * The presenter is built with this fragment as its view and resumed right away, before
     * onViewCreated and initView have run.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        logEvent("Home_Show");
        presenter = new MainPresenter(getContext(), this);
        presenter.resume();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Bound to DESTROY_VIEW, so the subscription ends with the view even if the fragment lives
        // on; it observes on the main thread because the handler writes to a TextView, and errors
        // go to ignoreError, which discards them.
        RxBus.getInstance().toObservable(RefreshNotesCommand.class)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(command -> onRefreshNotes(command), e -> ignoreError(e));
    }

    /**
     * Re-renders the notification line whenever a RefreshNotesCommand is posted on the bus.
     */
    private void onRefreshNotes(RefreshNotesCommand command) throws Exception {
        updateNotifyText();
    }

    @Override
    public void onDestroy() {
        // The presenter cleanup runs before super.onDestroy(), then the network receiver is
        // unregistered.
        if (presenter != null) {
            presenter.cleanJunk();
        }
        // The receiver field can be set even though registration was skipped (registerNetReceiver
        // assigns it before the context check), so unregistering may throw
        // IllegalArgumentException, which is only logged.
        if (getContext() != null && netStateReceiver != null) {
            try {
                getContext().unregisterReceiver(netStateReceiver);
            } catch (IllegalArgumentException e) {
                L.debug(e.getMessage());
            }
        }
        // Stops the flow-permission poll so its Timer thread does not outlive the fragment.
        if (flowPermissionTimer != null) {
            flowPermissionTimer.cancel();
            flowPermissionTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Runs the one-time view setup: counts the page open, registers bus commands, makes room for
     * the status bar, starts the rocket animation and sets the initial new-tag and low-power
     * states.
     */
    @Override
    public void initView(View view, Bundle bundle) {
        // Persistent open counter, e.g. a stored 4 becomes 5; a missing value reads as 0 and
        // becomes 1.
        long j = SPHelper.getInstance().get("MAINACTIVITY_OPEN_COUNT", 0L);
        SPHelper.getInstance().put("MAINACTIVITY_OPEN_COUNT", j + 1L);
        logEvent("Home_Show");
        registerCommands();
        // The toolbar grows by the status bar height and pads its top by the same amount, so its
        // items stay below the status bar; with a 56 px toolbar and a 24 px bar, height becomes 80
        // and top padding 24.
        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        layoutParams.height += StatusBarUtil.getStatusBarHeight(getContext());
        toolbar.setLayoutParams(layoutParams);
        toolbar.setPadding(toolbar.getPaddingLeft(), StatusBarUtil.getStatusBarHeight(getContext()), toolbar.getPaddingRight(), toolbar.getPaddingBottom());

        startRocketAnimation(view);
        showUselessApkSize();
        // Battery change events are handled on the main thread and dropped once the lifecycle
        // binding ends.
        RxBus.getInstance().toObservable(BatteryChangeCommand.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe((Consumer<BatteryChangeCommand>) command -> {
                    onBatteryChanged(command);
                });
        // The new tag shows only when the app came from an update and the safebox entry has never
        // been tapped; tapping it stores KEY_NEW_TAG_CLICKED, which hides the tag on later loads.
        if (!SPHelper.getInstance().get("KEY_NEW_TAG_CLICKED", false) && SPHelper.getInstance().get("IS_FROM_UPDATE", false)) {
            tvNewTag.setVisibility(View.VISIBLE);
        } else {
            tvNewTag.setVisibility(View.GONE);
        }

        // The two containers are the ll_function and rl_content ids that buildTransition slides
        // and fades; the helper marks them as not transition groups.
        if (getActivity() != null) {
            View llFun = getActivity().findViewById(R.id.ll_function);
            TransitionHelper.Companion.setTransitionGroupRecursive(llFun, false);
            View rlContent = getActivity().findViewById(com.ikeepapps.android.novasecurity.R.id.rl_content);
            TransitionHelper.Companion.setTransitionGroupRecursive(rlContent, false);
        }

        // Sets the low-power icon once at startup; later changes arrive through
        // BatteryReceiveCommand.
        updateLowPowerIcon();
    }

    private void onBatteryChanged(BatteryChangeCommand command) throws Exception {
        updateBatteryText();
    }

    /**
     * The tip shows when the last security scan is more than one day old or the stored security
     * count is above zero. A never-run scan reads as time 0, so the gap is huge and the tip shows.
     * The show event is logged on every call that shows it.
     */
    private void updateSecurityTip() {
        int security = SPHelper.getInstance().get("security_count", 0);
        long lastTime = SPHelper.getInstance().get("last_scan_security_use_time", 0L);
        if (System.currentTimeMillis() - lastTime > TimeUnit.DAYS.toMillis(1) || security > 0) {
            mIvSecurityTip.setVisibility(View.VISIBLE);
            logEvent("Home_Safety_Icon_Show");
        } else {
            mIvSecurityTip.setVisibility(View.GONE);
        }
        mTvSecurity.setImageResource(com.ikeepapps.android.novasecurity.R.drawable.home_ic_safetyinspection);
    }

    /**
     * Both subscriptions end with the lifecycle: an app-lock command opens the app-lock screen
     * through showLoading, and a battery receive command refreshes the low-power icon.
     */
    public void registerCommands() {
        RxBus.getInstance().toObservable(ToAppLockCommand.class)
                .compose(bindToLifecycle())
                .subscribe((Consumer<ToAppLockCommand>) command -> {
                    onToAppLock(command);
                });
        RxBus.getInstance().toObservable(BatteryReceiveCommand.class)
                .compose(bindToLifecycle())
                .subscribe((Consumer<BatteryReceiveCommand>) command -> {
                    onBatteryReceived(command);
                });
    }

    private void onToAppLock(ToAppLockCommand command) throws Exception {
        showLoading();
    }

    private void onBatteryReceived(BatteryReceiveCommand command) throws Exception {
        updateLowPowerIcon();
    }

    /**
     * Remembers the previous power-save state, so the show event is logged only when the mode goes
     * from off to on; two resumes with power save on log it once.
     */
    boolean lowPowerActive = false;
    private void updateLowPowerIcon() {
        if (LowPowerUtil.INSTANCE.isPowerSaveEnabled()) {
            img_low_pow.setVisibility(View.VISIBLE);
            if (!lowPowerActive) {
                logEvent("LowConsumeMode_HomeIcon_Show");
            }
            lowPowerActive = true;
        } else {
            img_low_pow.setVisibility(View.GONE);
            lowPowerActive = false;
        }
    }

    /**
     * Pending external jump. The field defaults are 0, 0, null and 0, while processJump treats
     * only (0, 0, empty tag, -1) as no jump; -1 is the reset value onResumeData writes after
     * consuming a jump.
     */
    private int pendingMode, pendingFlag, pendingCount;
    private String pendingTag;

    /**
     * Called from onResume. It registers the network receiver (at most once), starts the
     * presenter, logs the autostart property, then consumes the pending jump and resets it, so a
     * jump is not replayed on the next resume.
     */
    public void onResumeData() {
        registerNetReceiver();
        if (presenter != null) {
            presenter.start();
        }
        UpEventUtil.logProperty("permission_autostart", SPHelper.getInstance().get("background_auto_start_is_allowed", false) ? "Y" : "N");
        processJump(pendingMode, pendingFlag, pendingTag, pendingCount);
        setPendingJump(0, 0, null, -1);
        SPHelper.getInstance().get("last_notification_clean_switch_tip_time", 0L);
        SPHelper.getInstance().get("MAINACTIVITY_OPEN_COUNT", 0L);
    }

    /**
     * Set after a storage grant so the replayed trash-clean launch skips its activity transition;
     * openTrashClean clears it after one list launch.
     */
    private boolean skipTrashAnim;

    /**
     * Refreshes the whole page each time it becomes visible: it consumes a pending jump, handles a
     * return from the settings screen, restarts animations, re-renders badges, texts and the
     * shield, and reports app access.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        onResumeData();
        // The dollar click switches to the bonus tab only when the host activity is a
        // MainActivity; otherwise it does nothing.
        bonusDashView.setVisibility(CheckingUtils.Companion.isCheckEnabled() ? View.VISIBLE : View.GONE);
        bonusDashView.setOnDollarClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showBonusTab();
                }
            }
        });

        StatusBarUtil.setColor(getActivity(), ContextCompat.getColor(getActivity(), com.skyunion.android.base.R.color.white));
        logEvent("Homepage_Main_Show");
        // When the flag is set, one OvertoHome event is logged if the function name is Safety,
        // Clean, CPU or SpeedUp. The flag is then cleared so this logs once; overToHomeFunction
        // itself stays set and is read later by trackShieldClick.
        if (Constants.overToHomeFlag.length() > 0) {
            if (TextUtils.equals("Safety", Constants.overToHomeFunction)) {
                logEvent(Constants.overToHomeFunction + "_OvertoHome_Show" + Constants.from);
            }
            if (TextUtils.equals("Clean", Constants.overToHomeFunction)) {
                logEvent(Constants.overToHomeFunction + "_OvertoHome_Show" + Constants.from);
            }
            if (TextUtils.equals("CPU", Constants.overToHomeFunction)) {
                logEvent(Constants.overToHomeFunction + "_OvertoHome_Show" + Constants.from);
            }
            if (TextUtils.equals("SpeedUp", Constants.overToHomeFunction)) {
                logEvent(Constants.overToHomeFunction + "_OvertoHome_Show" + Constants.from);
            }
            Constants.overToHomeFlag = "";
        }

        RemoteViewManager.INSTANCE.showStatusNotification();
        updateProtectedDays();
        FloatWindow.INSTANCE.dismissPermissionViewDelayed(getContext());
        FloatWindow.INSTANCE.dismissPermissionViewBackPopDelayed(getContext());

        LogUtil.INSTANCE.log(logTag, "onResume,toSetting的值为:" + waitingPermissionReturn);

        // The page is visible again, so the background permission poll is stopped; the
        // waitingPermissionReturn check below takes over.
        if (permissionTimer != null) {
            permissionTimer.cancel();
            permissionTimer = null;
        }

        // 从设置页面返回该页面
        if (waitingPermissionReturn) {
            // Replays the stored click, without analytics, only when no permission is still
            // missing. The flag is cleared either way, so a refusal does not trigger a replay on
            // later resumes.
            List<String> pmsList = PermissionUtilKt.getMissingPermissions(getContext());
            if (pmsList.size() == 0) {
                suppressTracking = true;
                onItemClick(clickedViewId);
            }
            waitingPermissionReturn = false;
        }

        if (presenter != null) {
            presenter.setAutoRefresh(false);
        }
        if (presenter != null) {
            presenter.isScanning();
        }

        // Only clears the one-shot refresh flag if it was set.
        if (SPHelper.getInstance().get("refresh_home_rom", false)) {
            SPHelper.getInstance().commit("refresh_home_rom", false);
        }
        disposeRefresh();

        updateSecurityTip();

        // Restarts the rocket and map animators that onPause cancelled; before the first layout
        // the set has no children yet.
        animatorSet.start();

        refreshStatusTexts();

        updateSafeLevel();
        refreshScanShield();
        // pendingPermissionCheck is set when the usage dialog is shown; if every permission is now
        // granted a bonus event is sent. The check runs once per dialog because the flag is
        // cleared right after.
        if (pendingPermissionCheck) {
            List<String> pmsList = PermissionUtilKt.getMissingPermissions(getContext());
            if (pmsList.size() == 0) {
                BonusUtils.INSTANCE.onEventType("get_perm_readotherapps");
            }
        }
        pendingPermissionCheck = false;

        UpEventAppAccess.Companion.reportAccess(getContext());
    }

    /**
     * The presenter's isScanning result, held here as hasStoragePermission, decides whether the
     * shield scan animation starts; refreshData is requested whatever the result.
     */
    private void refreshScanShield() {
        boolean hasStoragePermission = false;
        if (presenter != null) {
            hasStoragePermission = presenter.isScanning();

        }
        if (hasStoragePermission) {
            homeScanShieldView.startScan();
        }
        if (presenter != null) {
            presenter.refreshData();
        }
    }

    /**
     * The safe-level row appears at scores of 90 or less: 90 shows it and 91 hides it.
     */
    private void updateSafeLevel() {
        if (SafeLevelUtils.Companion.getSafeScore() <= 90) {
            llSafeLevel.setVisibility(View.VISIBLE);
            tvLevel.setText(SafeLevelUtils.Companion.getSafeLevelText(getActivity()));
        } else {
            llSafeLevel.setVisibility(View.GONE);
        }
    }

    /**
     * Stops the animations and the shield scan, and clears jumpPending so taps after returning may
     * use transitions again.
     */
    @Override
    public void onPause() {
        super.onPause();
        animatorSet.cancel();
        homeScanShieldView.stopScan();
        jumpPending = false;
    }

    /**
     * True from the moment processJump starts a screen until the next onPause; openSecurity,
     * openCpuCooler, openPhoneBoost and openTrashClean skip their transition while it is set.
     */
    private boolean jumpPending = false;

    /**
     * Formats the useless-APK total with its unit, puts it into the localized template and colours
     * that value red. Nothing happens when no data is available or the total is zero; if the value
     * is not found in the text, no span is added.
     */
    public void showUselessApkSize() {
        final UselessApk info = TrashCleanGlobalManager.getInstance().getUselessApk();
        if (info != null && info.getTotalSize() > 0) {
            StorageSize size = StorageUtil.convertStorageSize(info.getTotalSize());
            String value = CleanUnitUtil.formatValue(size) + size.unit;
            String use = getString(com.android.skyunion.bonus.R.string.Softwaremanagement_content1, value);
            SpannableString builder = new SpannableString(use);
            int index = use.indexOf(value);
            if (index != -1) {
                builder.setSpan(
                        new ForegroundColorSpan(
                                getResources().getColor(com.ikeepapps.android.novasecurity.R.color.home_btn_text_red)),
                        index, index + value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Stored values are handed to processJump on the next onResumeData, which then clears them.
     */
    public void setPendingJump(int mode, int flag, String tag, int count) {
        this.pendingMode = mode;
        this.pendingFlag = flag;
        this.pendingTag = tag;
        this.pendingCount = count;
    }

    /**
     * Routes an external launch request by mode, with flag, tag and count refining the analytics
     * and the Constants.from source. It returns false when nothing was started, and true
     * otherwise.
     */
    public boolean processJump(int mode, int flag, String tag, int count) {
        // Sets a default source first: flag 23 gives FromToolbar and any other flag gives
        // From_Push; many branches below overwrite it.
        if (flag == 23) {
            Constants.from = "FromToolbar";
        } else {
            Constants.from = "From_Push";
        }
        // The launch-from-push event is logged only before Constants.isLaunched is set and only
        // for flag 24.
        if (!Constants.isLaunched && flag == 24) {
            UserEventUtil.logSubBehavior("Launched_App", "fromPUSH");
        }
        L.debug("processJump  mode == " + mode);
        // Matches exactly the reset values written by onResumeData, i.e. no request.
        boolean defaultPage = (mode == 0
                && flag == 0
                && TextUtils.isEmpty(tag)
                && count == -1);
        // Nothing is opened for an empty request, a missing presenter or a finishing host
        // activity.
        if (defaultPage || presenter == null || getActivity() == null || getActivity().isFinishing()) {
            return false;
        }
        // Set before any screen opens so the open* helpers use a plain start instead of a
        // transition.
        jumpPending = true;
        // Example: mode 8, flag 24, count 2 logs the 60 event and the two push events, sets
        // From_Push and opens the battery flow. Modes without a branch of their own reach the
        // final else.
        if (mode == 2) {
            if (flag == 23) {
                logEvent("Toolbar_Click");
                logEvent("Toolbar_PhoneBoost_Click");
                logEvent("Launched_App_");
            }
            logEvent("Notificationbar_MemoryClick");
            openPhoneBoost();
        } else if (mode == 102) {
            logEvent("Notificationbar_RemainingMemory_Click");
            openPhoneBoost();
        } else if (mode == 3) {
            if (flag == 23) {
                logEvent("Toolbar_Click");
                logEvent("Toolbar_Safety_Click");
                UserEventUtil.logSubBehavior("Launched_App", "fromTOOLBAR");
            }


            // Flag 1000 overrides the source with From_Recommend for modes 3, 4, 8 and 16.
            if (flag == 1000) {
                Constants.from = "From_Recommend";
            }
            logEvent("Notificationbar_Safety_Click");
            openSecurity();
        } else if (mode == 1) {
            logEvent("Notificationbar_Safety_Click ");
            logEvent("Notificationbar_Click");
            IGGAgent.getInstance().flushEvents();
        } else if (mode == 4) {

            if (flag == 1000) {
                Constants.from = "From_Recommend";
            }
            openTrashClean(-1);
        } else if (mode == 17) {
            if (flag == 23) {
                logEvent("Toolbar_Click");
                logEvent("Toolbar_JunkFile_Click");
                UserEventUtil.logSubBehavior("Launched_App", "fromTOOLBAR");
            }
            logEvent("Notificationbar_JunkFilesClick");
            openTrashClean(3);
        } else if (mode == 18) {
            openInformationProtection();
        } else if (mode == 117) {
            logEvent("Notificationbar_Junkfiles_Click");
            openTrashClean(3);
        } else if (mode == 5) {
            openAppManager();
        } else if (mode == 6) {
            if (flag == 1) {
                logEvent("Notificationbar_Notification_Click ");
            }
            openNotificationManage();
        } else if (mode == 7) {
            if (flag == 23) {
                logEvent("Toolbar_CPUCooldown_Click");
                UserEventUtil.logSubBehavior("Launched_App", "fromTOOLBAR");
            }
            logEvent("Notificationbar_CPU_Click");
            openCpuCooler();
        } else if (mode == 8) {
            if (1 == count) {
                logEvent("Powerconsumption_30_Click");
            } else if (2 == count) {
                logEvent("Powerconsumption_60_Click");
            }
            if (flag == 23) {
                logEvent("Toolbar_SavePower_Click");
                logEvent("intoapp_fromicon");
                logEvent("Toolbar_Click");
            }

            if (flag == 1000) {
                Constants.from = "From_Recommend";
            } else if (flag == 24) {
                logEvent("Push_SavePower_Click");
                logEvent("intoapp_fromnotification");
                Constants.from = "From_Push";
            } else {
                Constants.from = "From_Toolbar";
            }
            openBattery();
        } else if (mode == 12) {
            logEvent("WiFiSafety_Notification_Click");
            logEvent("Launched_App_intoapp_fromnotification");
            openWifiSafe();
        } else if (mode == 27) {
            logEvent("WiFi_NewContect_Notification_Click");
            logEvent("Launched_App_intoapp_fromnotification");
            openWifiSafe();
        } else if (mode == 11) {
            openActivity(LargeFileCleanActivity.class);
        } else if (mode == 9 || mode == 15) {
            // 这些模式不做跳转
        } else if (mode == 10) {
            openImageClean();
        } else if (mode == 13) {
            logEvent("Toolbar_DateMonitor_Click");
            openFlowMonitoring();
        } else if (mode == 14) {
            openActivity(DangerousPermissionsActivity.class);
        } else if (mode == 22) {
            logEvent("Notificationbar_AppCleaning_Click");
        } else if (mode == 16) {

            if (flag == 1000) {
                Constants.from = "From_Recommend";
            }
            openActivity(AccelerateScanAndListActivity.class);
        } else if (mode == 20) {
            // Replays clickedViewId, the feature this fragment last tried to open, with analytics
            // suppressed; startPermissionPolling launches with this mode once permission is
            // granted.
            suppressTracking = true;
            onItemClick(clickedViewId);
        } else if (mode == 21) {
            logEvent("Toolbar_Main_Click");
            logEvent("Notificationbar_Protect_Click");
            UserEventUtil.logSubBehavior("Launched_App", "fromTOOLBAR");
            if (mSvContent != null)
                mSvContent.scrollTo(0, 0);
            return false;
        } else if (mode == 23) {
            if (flag == 24) {
                logEvent("Push_Safety_Click");
                UserEventUtil.logSubBehavior("Launched_App", "fromPUSH");
                Constants.from = "From_Push";
            } else {
                Constants.from = "From_Toolbar";
            }
            openSecurity();
        } else if (mode == 24) {
            if (flag == 24) {
                logEvent("Push_JunkFile_Click");
                logEvent("Launched_App_intoapp_fromnotification");
                Constants.from = "From_Push";
            } else {
                Constants.from = "From_Toolbar";
            }
            openTrashClean(-1);
        } else if (mode == 25) {
            if (flag == 24) {
                logEvent("Toolbar_Notification_CPU_Click");
                logEvent("Launched_App_intoapp_fromnotification");
                Constants.from = "From_Push";
            } else {
                Constants.from = "From_Toolbar";
            }
            openCpuCooler();
        } else if (mode == 26) {
            if (flag == 24) {
                logEvent("Push_PhoneBoost_Click");
                logEvent("Launched_App_intoapp_fromnotification");
                Constants.from = "From_Push";
            } else {
                Constants.from = "From_Toolbar";
            }
            openPhoneBoost();
        } else if (mode == 28) {
            RiskFileActivity.Companion.start(getContext());
            RemoteViewManager.INSTANCE.cancelToolbarNotification();
        } else if (mode == 29) {
            openGameAccelerate();
        } else if (mode == 101) {
            openComponent(1);
        } else if (mode == 30) {
            // Returns before postJumpTarget, so any tag is ignored for this mode.
            L.debug("processJump  mode == INTENT_PARAM_MODE_TO_LOCK ");
            showLoading();
            return true;
        } else if (mode == 31) {
            openFullScan();
        } else {
            ApkUtil.launchApp(BaseApp.getInstance().getContext().getApplicationContext());
        }
        // A non-empty tag schedules a second screen 500 ms later, on top of whatever the mode
        // branch opened.
        postJumpTarget(tag);
        return true;
    }

    /**
     * Returns whether a delayed dispatch was scheduled; an empty or null tag schedules nothing.
     */
    private boolean postJumpTarget(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return false;
        }
        // The Handler is created without a looper argument, so it binds to the calling thread's
        // looper.
        new Handler().postDelayed(() -> dispatchJumpTarget(tag), 500L);
        return true;
    }

    /**
     * Re-checks the host after the delay because the fragment may have been detached in the
     * meantime; unknown tags fall out of the switch with no action.
     */
    private void dispatchJumpTarget(String tag) {
        if (getContext() == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        switch (tag) {
            case "TrashList":
                openTrashClean(-1);
                break;
            case "Accelerate":
                openPhoneBoost();
                break;
            case "ImageClean":
                openImageClean();
                break;
            case "SecurityActivity":
                openSecurity();
                break;
            case "VipActivity":
                VipActivity.Companion.start(getActivity(), 0);
                break;
            case "DangerousPermissionsActivity":
                openActivity(DangerousPermissionsActivity.class);
                break;
            case "WifiSafeguardActivity":
                openWifiSafe();
                break;
            case "PowerMsgActivity":
                openActivity(PowerMsgActivity.class);
                break;
        }
    }

    /**
     * Waits for the first global layout so mapView has its real height, then sizes the mask,
     * offsets the map and starts two endless animators. They are added to animatorSet so onPause
     * and onResume can cancel and restart them.
     */
    private void startRocketAnimation(View view) {
        ImageView imageView = view.findViewById(R.id.iv_rocket);
        final int size = DisplayUtil.dp2px(56);
        final int offset = DisplayUtil.dp2px(1);
        final View hideView = view.findViewById(R.id.view_hide);
        final ImageView mapView = view.findViewById(R.id.iv_map);
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The mask is one dp taller than the 56 dp window.
                hideView.getLayoutParams().height = size + offset;
                hideView.requestLayout();
                // Shifts the map down so only its top 56 dp stay in view; a 300 px map with size
                // 168 px gets a translationY of 132.
                mapView.setTranslationY(mapView.getHeight() - size);
                ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, View.TRANSLATION_Y, 0, DeviceUtils.dp2px(3));
                // CycleInterpolator(1) turns the fraction into one sine wave, so the rocket bobs
                // between -3 dp and +3 dp every 1500 ms.
                animator.setInterpolator(new CycleInterpolator(1));
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setDuration(1500);
                animator.start();

                // One full turn every 8 s at constant speed.
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(mapView, View.ROTATION, 0, -180, -360);
                animator2.setInterpolator(new LinearInterpolator());
                animator2.setRepeatCount(ValueAnimator.INFINITE);
                animator2.setDuration(8000);
                animator2.start();

                MainFragment.this.animatorSet.playTogether(animator, animator2);
                // Removing the listener makes this run once; leaving it would add new animators on
                // every relayout.
                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Shows the number of days since install.
     */
    private void updateProtectedDays() {
        mProtectedDays.setText(String.valueOf(DateUtil.Companion.getInstallDays()));
    }

    /**
     * Handles a real tap: analytics are turned back on, and the id is stored so a later permission
     * grant can replay the same action.
     */
    @OnClick({R.id.ram_accelerate, R.id.tv_battery, R.id.img_low_pow, R.id.layout_safebox, R.id.rl_security, R.id.ll_clean, R.id.ll_wifi, R.id.ll_flow_monitoring, R.id.ll_permission, R.id.tv_menu,
            R.id.rl_app_lock, R.id.layout_notification_battery, R.id.tv_notice, R.id.tv_cpu, R.id.ll_app_manager, com.ikeepapps.android.novasecurity.R.id.ll_temperature,
            R.id.layout_reject, R.id.layout_notification_manage, R.id.btn_top_no_ad, R.id.layout_auto_safe,
            R.id.layout_auto_trash,
            R.id.layout_notification_information, R.id.ll_game_accelerate, R.id.layout_safe_level, R.id.ll_full_scan})
    public void onClick(View v) {
        suppressTracking = false;
        clickedViewId = v.getId();
        onItemClick(clickedViewId);
    }

    /**
     * Same path as onClick for callers that have only a resource id.
     */
    public void trackAndOpen(int resId) {
        suppressTracking = false;
        clickedViewId = resId;
        onItemClick(clickedViewId);
    }

    /**
     * Last feature requested; onClick, trackAndOpen and most open* helpers overwrite it, so a
     * replay after a permission grant targets the latest screen the fragment tried to open, even
     * one reached through processJump.
     */
    private int clickedViewId;

    private NetWorkStateReceiver netStateReceiver;

    private void registerNetReceiver() {
        try {
            // One receiver per page: later calls keep it. A registration failure is only logged.
            if (netStateReceiver != null) return;
            // The field is set before registering, so a null context leaves an unregistered
            // receiver, and later calls return early on the null check.
            netStateReceiver = new NetWorkStateReceiver();
            IntentFilter filter = new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
            if (getContext() != null)
                getContext().registerReceiver(netStateReceiver, filter);
        } catch (Exception e) {
            L.debug(e.getMessage());
        }
    }

    /**
     * Only the first granted permission is examined. Storage starts the file observer, stops the
     * presenter scan, logs and skips the next trash transition; location releases the presenter;
     * phone state logs the flow event once. The stored click is then replayed with analytics off,
     * e.g. a storage grant after tapping ll_clean reopens trash cleaning without a transition.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NotNull List<String> perms) {
        if (presenter == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        logEvent("homepage_readwrite_agree");
        String perm = perms.get(0);
        L.debug(perm + "  onSucceed  " + requestCode);
        int type = -1;
        switch (perm) {
            case android.Manifest.permission.READ_EXTERNAL_STORAGE:
                type = 0;
                break;
            case android.Manifest.permission.WRITE_EXTERNAL_STORAGE:
                type = 1;
                break;
            case android.Manifest.permission.ACCESS_COARSE_LOCATION:
                type = 2;
                break;
            case android.Manifest.permission.ACCESS_FINE_LOCATION:
                type = 3;
                break;
            case android.Manifest.permission.READ_PHONE_STATE:
                type = 4;
                break;
        }
        switch (type) {
            case 0:
            case 1:
                FileObsService.Companion.start();
                if (presenter != null) {
                    presenter.stopScan();
                }
                if (clickedViewId == R.id.layout_safebox) {
                    logEvent("StoragePermissionopenSafe");
                }
                logEvent("Permission_Storage_Opened");
                BonusUtils.INSTANCE.onEventType("get_perm_storage");
                skipTrashAnim = true;
                break;
            case 2:
            case 3:
                if (presenter != null)
                    presenter.release();
                break;
            case 4:
                if (clickedViewId == R.id.ll_flow_monitoring) {
                    if (!flowPhoneShown) {
                        logEvent("Homepage_networkflow_popup_phoneok");
                        flowPhoneShown = true;
                    }
                }
                break;
        }
        suppressTracking = true;
        onItemClick(clickedViewId);
    }


    /**
     * Opens the usage-access settings screen with request code 10086, the same code the polling
     * task later passes to finishActivity, and shows the floating guide 500 ms later over that
     * screen.
     */
    private void requestStoragePermission() {
        PermissionsHelper.openUsageAccessSettings(getActivity(), 10086);

        waitingPermissionReturn = true;
        BaseApp.postDelayed(() -> showFloatWindowGuide(),
                500L);
    }

    /**
     * The delayed guide is skipped if the host activity is gone by then.
     */
    private void showFloatWindowGuide() {

        if (getActivity() == null
                || getActivity().isFinishing()) {
            return;
        }

        logEvent("PhoneBoost_PermissionApplication1_Guide_Show");
        FloatWindow.INSTANCE.showPermissionView(getContext(), true);
    }


    private Timer permissionTimer;

    // 轮询使用记录权限，开启后返回首页
    private void startPermissionPolling() {
        // Keeps a single poll running; onResume and the poll itself null the field when they stop
        // it.
        if (permissionTimer != null) return;
        permissionTimer = new Timer();

        // Checks permissions on the Timer thread once per second, starting at once, and posts all
        // UI work to the main thread through BaseApp.post.
        permissionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getContext() == null
                        || getActivity() == null
                        || getActivity().isFinishing()) {
                    return;
                }
                List arrayList2 = PermissionUtilKt.getMissingPermissions(getContext());
                if (arrayList2.size() == 0) {
                    BaseApp.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null
                                    || getActivity().isFinishing()) {
                                return;
                            }
                            if (permissionDialog != null) {
                                permissionDialog.dismiss();
                                permissionDialog = null;
                            }
                            FloatWindow.INSTANCE.dismissPermissionViewDelayed(getContext());

                            if (permissionTimer != null) {
                                permissionTimer.cancel();
                                permissionTimer = null;
                            }
                            // Acts only if onResume has not already handled the return: it closes
                            // the settings screen opened with code 10086 and starts MainActivity
                            // with mode 20, the value processJump treats as replaying
                            // clickedViewId.
                            if (waitingPermissionReturn) {
                                waitingPermissionReturn = false;
                                if (getActivity() != null) {
                                    getActivity().finishActivity(10086);
                                    L.debug("CODE_REQUEST_USAGE finish return main");
                                }
                                Intent mainIntent = new Intent(getContext(), MainActivity.class);
                                mainIntent.putExtra("intent_param_mode", 20);
                                startActivity(mainIntent);
                            }
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    /**
     * Opens usage-access settings with request code 100 and shows the floating view after 500 ms;
     * unlike requestStoragePermission it sets no waiting flag.
     */
    private void requestFloatPermission() {
        PermissionsHelper.openUsageAccessSettings(getActivity(), 100);
        BaseApp.postDelayed(() -> showFloatWindowOnly(),
                500L);
    }

    private void showFloatWindowOnly() {
        // 悬浮窗
        FloatWindow.INSTANCE.showPermissionView(getContext(), true);
    }

    /**
     * Makes the phone-permission flow event log once; openFlowMonitoring seeds it from the current
     * permission state.
     */
    private boolean flowPhoneShown = false;

    private Timer flowPermissionTimer;

    // 流量权限
    private void startFlowPolling() {
        if (flowPermissionTimer != null) {
            try {
                flowPermissionTimer.cancel();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        flowPermissionTimer = new Timer();
        flowPermissionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getContext() == null
                        || getActivity() == null
                        || getActivity().isFinishing()) {
                    return;
                }
                boolean statsPermiOpened = PermissionUtilKt.hasUsageStatsPermission(getContext());
                boolean phoneStatePermiOpened = PermissionUtilKt.hasReadPhoneStatePermission(getContext());

                int downCount = 0;
                if (!statsPermiOpened) {
                    downCount++;
                }
                if (!phoneStatePermiOpened) {
                    downCount++;
                }
                final int remaining = downCount;
                BaseApp.post(() -> {
                    if (getActivity() == null
                            || getActivity().isFinishing()) {
                        return;
                    }
                    if (statsPermiOpened && phoneStatePermiOpened) {
                        if (flowPermissionTimer != null) {
                            flowPermissionTimer.cancel();
                            flowPermissionTimer = null;
                        }
                        LogUtil.INSTANCE.log(logTag, "进入FlowMonitoringActivity");
                        if (flowStepDialog != null) {
                            flowStepDialog.dismissAllowingStateLoss();
                        }
                    } else if (flowStepDialog != null && flowStepDialog.isShowing()) {
                        if (statsPermiOpened) {
                            // The permission-1 event is logged once, when usage access changes
                            // from off to on during polling.
                            if (!flowStatsPermission) {
                                logEvent("DataMonitoring_Permission1_Opened");
                                flowStatsPermission = true;
                            }
                            flowStepDialog.setPermissionGranted("PERMISSION_STAS");
                        } else {
                            flowStepDialog.setPermissionDenied("PERMISSION_STAS");
                        }
                        if (phoneStatePermiOpened) {
                            flowStepDialog.setPermissionGranted("PERMISSION_PHONE_STATE");
                        } else {
                            flowStepDialog.setPermissionDenied("PERMISSION_PHONE_STATE");
                        }
                        flowStepDialog.setRemainingCount(remaining);
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Records the guide show with whatever permissionSource holds, marks the next onResume to
     * re-check permissions, and builds the usage dialog. The confirm handler is attached even when
     * the dialog could not be shown.
     */
    private void showPermissionDialog() {
        // 权限
        UserEventUtil.logSubBehavior("Permission_Application_Guide_Show", permissionSource);

        pendingPermissionCheck = true;
        permissionDialog = new PermissonSingleDialog();
        permissionDialog.setPermissionName(PermissionUtilKt.getUsageName(getContext()));
        permissionDialog.setOriginId(com.android.skyunion.bonus.R.string.PhoneBoost_AccessibilityPermission_Dialoge1);

        if (getActivity() != null
                && !getActivity().isFinishing())
            permissionDialog.show(getParentFragmentManager());
        permissionDialog.setConfirmClick(() -> { onPermissionDialogConfirm(); return kotlin.Unit.INSTANCE; });

    }


    /**
     * Logs an event for the boost or battery entry, closes the dialog, opens usage-access
     * settings, and starts polling only when usage access is available on this device. It returns
     * null because the caller's lambda supplies Unit.INSTANCE.
     */
    private Unit onPermissionDialogConfirm() {
        switch (clickedViewId) {
            case R.id.ram_accelerate:
                logEvent("PhoneBoost_PermissionApplication1_Click");
                logEvent("Authority_SpeedUp_Usage_Click");
                break;
            case R.id.tv_battery:
                logEvent("Battry_Permissionapplication_continue_Click");
                break;
        }

        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
        requestStoragePermission();
        if (PermissionUtilKt.isUsageAccessAvailable(getContext())) {
            startPermissionPolling();
        }
        return null;
    }

    @Override
    public void refreshView() {
        mTvCleanRomAlert.setVisibility(View.GONE);
    }

    @Override
    public void showCounts(final int type, final int mode, final int count) {
        if (isActivityGone()) {
            return;
        }
        // The shield callback ignores its boolean argument and forwards type and mode to
        // trackShieldClick.
        final Function2 lsn = (Function2<View, Boolean, Unit>) (view, checked) -> onShieldAction(type, mode, view);
        switch (mode) {
            case 1:
                long lastTime = SPHelper.getInstance().get("last_scan_security_use_time", 0L);
                long elapsed = System.currentTimeMillis() - lastTime;
                if (lastTime != 0L && elapsed > TimeUnit.DAYS.toMillis(1)) {
                    setBackgroundColorRes(com.cylerix.android.battery.R.color.gradient_yellow_start);
                } else {
                    setBackgroundColorRes(com.ikeepapps.android.novasecurity.R.color.home_gradient_red_end);
                }
                homeScanShieldView.showScanResult(lastTime, elapsed, count, lsn);
                break;
            case 2:
                homeScanShieldView.showJunkFileResult(lsn);
                break;
            case 3:
                homeScanShieldView.showBoostResult(lsn);
                break;
            default:
                setBackgroundColorRes(com.cylerix.android.battery.R.color.c3);
                homeScanShieldView.showHealthyState(type, lsn);
        }
    }

    private Unit onShieldAction(int type, int mode, View view) {
        trackShieldClick(view, type, mode);
        return null;
    }

    /**
     * Also passes the resource id to TransitionHelper.setStartColor, alongside painting the
     * background.
     */
    private void setBackgroundColorRes(int idColor) {
        int color = ContextCompat.getColor(getContext(), idColor);
        backgroundView.setBackgroundColor(color);
        TransitionHelper.Companion.setStartColor(idColor);
    }

    @Override
    public void showLoading() {
        openActivity(AppLockActivity.class);
    }

    private void openUnlockPage(String from) {
        Intent intent = new Intent(getActivity(), UnLockActivity.class);
        intent.putExtra("is_self_open", true);
        intent.putExtra("lock_from", from);
        startActivity(intent);
    }

    /**
     * Tags the source as From_HomeSheild and logs a Perfect event when mode is 0, or a per-type
     * event otherwise, then opens the screen for the type: 1 security, 2 trash clean with from 2,
     * 3 phone boost, 4 battery. Any other type only logs the OvertoHome event.
     */
    private void trackShieldClick(View view, int type, int mode) {
        Constants.from = "From_HomeSheild";
        boolean showGreenIcon = (mode == 0);
        if (Constants.overToHomeFunction.length() > 0) {
            logEvent(Constants.overToHomeFunction + "__OvertoHome_shield_Click" + Constants.from);
        }
        switch (type) {
            case 1:
                if (showGreenIcon) {
                    logEvent("Shield_Perfect_Risk_Button_Click");
                } else {
                    if (view.getId() == com.ikeepapps.android.novasecurity.R.id.iv_shield) {
                        UserEventUtil.logSubBehavior("Home_Shield_Click", "Virus");
                    } else {
                        UserEventUtil.logSubBehavior("Home_Shield_Click", "Virus");
                    }
                }
                if (Constants.overToHomeFunction.length() > 0) {
                    logEvent(Constants.overToHomeFunction + "__OvertoHome_shieldRisk_Click" + Constants.from);
                }
                openSecurity();
                break;
            case 2:
                if (showGreenIcon) {
                    logEvent("Shield_Perfect_Rubbish_Button_Click");
                } else {
                    if (view.getId() == com.ikeepapps.android.novasecurity.R.id.iv_shield) {
                        UserEventUtil.logSubBehavior("Home_Shield_Click", "JunkFile");
                    } else {
                        UserEventUtil.logSubBehavior("Home_Shield_Click", "JunkFile");
                    }
                }
                if (Constants.overToHomeFunction.length() > 0) {
                    logEvent(Constants.overToHomeFunction + "__OvertoHome_shieldClean_Click" + Constants.from);
                }
                openTrashClean(2);
                break;
            case 3:
                if (showGreenIcon) {
                    logEvent("Shield_Perfect_TooSlow_Button_Click");
                } else {
                    if (view.getId() == com.ikeepapps.android.novasecurity.R.id.iv_shield) {
                        UserEventUtil.logSubBehavior("Home_Shield_Issue_Show", "Boost");
                    } else {
                        UserEventUtil.logSubBehavior("Home_Shield_Issue_Show", "Boost");
                    }
                }
                if (Constants.overToHomeFunction.length() > 0) {
                    logEvent(Constants.overToHomeFunction + "__OvertoHome_shieldTooSlow_Click" + Constants.from);
                }
                openPhoneBoost();
                break;
            case 4:
                if (showGreenIcon) {
                    logEvent("Shield_Perfect_CPUoverheat_Button_Click");
                } else {
                    if (view.getId() == com.ikeepapps.android.novasecurity.R.id.iv_shield) {
                        // Type 4 alone logs an extra event when the tapped view is iv_shield.
                        UserEventUtil.logSubBehavior("Home_Shield_Issue_Show", "SavePower");
                        logEvent("Home_Shield_Click_SavePower");
                    } else {
                        UserEventUtil.logSubBehavior("Home_Shield_Issue_Show", "SavePower");
                    }
                }
                if (Constants.overToHomeFunction.length() > 0) {
                    logEvent(Constants.overToHomeFunction + "__OvertoHome_shieldCPU_Click" + Constants.from);
                }
                openBattery();
                break;
        }
    }

    /**
     * Also true for a destroyed activity, not only a finishing one.
     */
    private boolean isActivityGone() {
        return getActivity() == null
                || getActivity().isFinishing()
                || getActivity().isDestroyed();
    }

    @Override
    public void hideCleanAlert() {
        mTvCleanRomAlert.setVisibility(View.GONE);
        RemoteViewManager.INSTANCE.showJunkAlert("");
    }

    @Override
    public void showStorageSize(StorageSize totalSize, long thresholdSize) {
        String totalSizeStr = CleanUnitUtil.formatValue(totalSize.value);
        if (totalSizeStr != null && thresholdSize > 1073741824L) {
            Intent intent = new Intent(getContext(), KeepLiveService.class);
            intent.setAction("intent_param_action_setbadge");
            intent.putExtra("intent_param_command_badge_count", 1);
            getContext().startService(intent);
            RemoteViewManager.INSTANCE.showJunkAlert(totalSizeStr + "G");
            mTvCleanRomAlert.setText(totalSizeStr + totalSize.unit);
            mTvCleanRomAlert.setVisibility(View.VISIBLE);
            logEvent("Home_JunkFile_Icon_Show");
        } else {
            RemoteViewManager.INSTANCE.showJunkAlert("");
            mTvCleanRomAlert.setVisibility(View.GONE);
        }
    }

    /**
     * Sets a default source and returns early on a rapid repeat before changing anything else.
     * Each case then logs (unless suppressed), adjusts Constants.from and opens its feature; ids
     * without a case do nothing.
     */
    private void onItemClick(int id) {
        Constants.from = "_FromMainEnter";
        if (CommonUtil.isFastDoubleClick()) {
            return;
        }
        switch (id) {
            case R.id.btn_top_no_ad:
                trackIfNotSuppressed("Home_NoAd_Click");
                VipActivity.Companion.start(getActivity(), 3);
                break;
            case R.id.ll_app_manager:
                trackIfNotSuppressed("Homepage_APPManager_Click");
                openAppManager();
                break;
            case R.id.ll_full_scan:
                openFullScan();
                break;
            case R.id.ll_game_accelerate:
                trackIfNotSuppressed("Homepage_Gameturbo_Click");
                openGameAccelerate();
                break;
            case R.id.ll_permission:
                trackIfNotSuppressed("Homepage_AuthorityEnter_Click");
                trackIfNotSuppressed("SUM_SensitivePermission_Use");
                openActivity(DangerousPermissionsActivity.class);
                break;
            case R.id.rl_app_lock:
                // fromMission tags only the next such click as From_Mission and is reset right
                // after, so later clicks fall back to From_HomeClick.
                if (fromMission) {
                    Constants.from = "From_Mission";
                } else {
                    Constants.from = "From_HomeClick";
                }
                fromMission = false;
                trackIfNotSuppressed("Home_Battry_Click_Normal");
                openBattery();
                break;
            case R.id.layout_safebox:
                logEvent("Home_LockValt_Click");
                logEvent("SUM_LockVault_Use");
                tvNewTag.setVisibility(View.GONE);
                SPHelper.getInstance().put("KEY_NEW_TAG_CLICKED", true);
                // isScanning acts as the storage check here. With it, a first-time user gets the
                // safebox guide and others the unlock page; without it, permissions are requested,
                // and a grant later replays this click through onPermissionsGranted.
                if (presenter != null && presenter.isScanning()) {
                    if (SPHelper.getInstance().get("is_first_setlock", true)) {
                        openActivity(SafeBoxGuideActivity.class);
                    } else {
                        Constants.currentEntry = "entry_safebox";
                        openUnlockPage(Constants.currentEntry);
                    }
                } else {
                    logEvent("StoragePermissionRequireSafe");
                    if (presenter != null)
                        presenter.requestPermissions(getRationaleListener());
                }
                break;
            case R.id.ram_accelerate:
                // The badge's visibility at tap time decides between the WithIcon and Normal event
                // pairs.
                if (mTvRamAlert != null && mTvRamAlert.getVisibility() == View.VISIBLE) {
                    trackIfNotSuppressed("Home_PhoneBoost_Click_WithIcon");
                    trackEventIfNotSuppressed("Home_PhoneBoost_Click", "WithIcon");
                } else {
                    trackIfNotSuppressed("Home_PhoneBoost_Click_Normal");
                    trackEventIfNotSuppressed("Home_PhoneBoost_Click", "Normal");
                }

                if (fromMission) {
                    Constants.from = "From_Mission";
                } else {
                    Constants.from = "From_HomeClick";
                }
                fromMission = false;
                openPhoneBoost();
                break;
            case R.id.rl_security:
                //安全检测
                if (mIvSecurityTip != null && mIvSecurityTip.getVisibility() == View.VISIBLE) {
                    trackIfNotSuppressed("Home_Safety_Click_WithIcon");
                    trackEventIfNotSuppressed("Home_Safety_Click", "WithIcon");

                } else {
                    trackIfNotSuppressed("Home_Safety_Click_Normal");
                    trackEventIfNotSuppressed("Home_Safety_Click", "Normal");
                }
                if (fromMission) {
                    Constants.from = "From_Mission";
                } else {
                    Constants.from = "From_HomeClick";
                }
                fromMission = false;
                openSecurity();
                break;
            case R.id.ll_clean:
                // The source set here is overwritten a few lines below by From_Mission or
                // From_HomeClick.
                Constants.from = "_FromMainEnter";
                if (mTvCleanRomAlert != null && mTvCleanRomAlert.getVisibility() == View.VISIBLE) {
                    trackIfNotSuppressed("Home_JunkFiles_Click_WithIcon");
                    trackEventIfNotSuppressed("Home_JunkFiles_Click", "WithIcon");
                } else {
                    trackIfNotSuppressed("Home_JunkFiles_Click_Normal");
                    trackEventIfNotSuppressed("Home_JunkFiles_Click", "Normal");
                }
                if (fromMission) {
                    Constants.from = "From_Mission";
                } else {
                    Constants.from = "From_HomeClick";
                }
                fromMission = false;
                openTrashClean(2);
                break;
            case R.id.ll_wifi:
                Constants.from = "_FromMainEnter";
                trackIfNotSuppressed("Homepage_WiFiSafe_Click");
                openWifiSafe();
                break;
            case R.id.ll_flow_monitoring:
                trackIfNotSuppressed("Homepage_networkflow_Click");
                openFlowMonitoring();
                break;
            case com.ikeepapps.android.novasecurity.R.id.ll_temperature:
                trackIfNotSuppressed("Homepage_CPUCooldown_Click");
                openCpuCooler();
                break;
            case R.id.tv_menu:
                if (menuClickListener != null)
                    menuClickListener.onMenuClick();
                break;
            case R.id.tv_battery:
                openBattery();
                break;
            case R.id.layout_auto_safe:
                trackIfNotSuppressed("More_AutoDetect_Click");
                openActivity(AutoSafeActivity.class);
                break;
            case R.id.layout_auto_trash:
                trackIfNotSuppressed("More_AutoClean_Click");
                openActivity(AutoJunkFileActivity.class);
                break;
            case R.id.img_low_pow:
                openActivity(LowPowerActivity.class);
                break;
            case R.id.layout_safe_level:
                trackIfNotSuppressed("Homepage_safelevel_Click");
                openActivity(SafeLevelActivity.class);
                break;
            case R.id.layout_notification_battery:
                trackIfNotSuppressed("SUM_BattryProtect_Use");
                trackIfNotSuppressed("Homepage_BatteryProtect_Click");
                openActivity(PowerMsgActivity.class);
                break;
            case R.id.layout_notification_manage:
                trackIfNotSuppressed("Homepage_Notification_Click");
                openNotificationManage();
                break;
            case R.id.layout_notification_information:
                trackIfNotSuppressed("Homepage_InformationProtection_Click");
                openInformationProtection();
                break;
            case R.id.layout_reject:
                openComponent(0);
                break;
        }
    }

    /**
     * Starts the reject-call component; type 0 comes from the layout tap and 1 from jump mode 101.
     */
    private void openComponent(int type) {
        ComponentFactory.getInstance().getRejectCallProvider().start(getActivity(), type);
    }

    /**
     * Opens the full scan only when both storage permissions are held; otherwise it asks the
     * presenter to request them.
     */
    private void openFullScan() {
        logEvent("Homepage_FullScan_Click");
        String[] permission = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        if (PermissionsHelper.hasPermissions(getActivity(), permission)) {
            openActivity(SecurityFullScanActivity.class);
        } else {
            if (presenter != null)
                presenter.requestPermissions(getRationaleListener());
        }
    }

    /**
     * Used for click analytics that a replayed click must not count twice.
     */
    private void trackIfNotSuppressed(String eventName) {
        if (!suppressTracking) {
            logEvent(eventName);
        }
    }

    /**
     * Sub-behavior variant of trackIfNotSuppressed.
     */
    private void trackEventIfNotSuppressed(String clickType, String type) {
        if (!suppressTracking) {
            UserEventUtil.logSubBehavior(clickType, type);
        }
    }

    /**
     * Stores the id so a permission replay returns to this feature.
     */
    private void openInformationProtection() {
        clickedViewId = R.id.layout_notification_information;
        IntentUtil.openInformationProtection(getActivity());
    }

    /**
     * Clears notification 101 and logs use, then opens the security screen with the slide-and-fade
     * transition unless transitions are unavailable or an external jump is in progress.
     */
    private void openSecurity() {
        clickedViewId = R.id.rl_security;
        RemoteViewManager.INSTANCE.clearNotificationById(101);
        logEvent("SUM_Safety_Use");

        if (canUseTransition() && !jumpPending) {
            prepareTransition();
            TransitionHelper.Companion.startActivityByClass(SecurityActivity.class, getActivity());
        } else {
            openActivity(SecurityActivity.class);
        }
    }

    /**
     * Transitions need a visible page, API 21 or later and a device not flagged as low-end.
     */
    private boolean canUseTransition() {
        return resumed
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && !DeviceUtils.isLowEndDevice();
    }

    /**
     * Installs the transition from buildTransition on the host activity before the next activity
     * starts.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void prepareTransition() {
        Transition transition = buildTransition();
        TransitionHelper.Companion.setActivityTransition(getActivity(), transition);
    }

    /**
     * The function list slides in from the bottom, the content area from the top, and both fade,
     * all within 500 ms.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private Transition buildTransition() {
        Slide bottomSlide = new Slide(Gravity.BOTTOM);
        bottomSlide.addTarget(R.id.ll_function);
        Slide topSlide = new Slide(Gravity.TOP);
        topSlide.addTarget(com.ikeepapps.android.novasecurity.R.id.rl_content);
        Fade fade = new Fade();
        fade.addTarget(com.ikeepapps.android.novasecurity.R.id.rl_content);
        fade.addTarget(R.id.ll_function);
        TransitionSet t = new TransitionSet();
        t.addTransition(bottomSlide);
        t.addTransition(topSlide);
        t.addTransition(fade);
        t.setDuration(500);
        return t;
    }

    /**
     * Needs no missing permissions; it then stores the use time and opens the battery scan when
     * AccelerateManager asks for one, with a transition if allowed, or the detail screen in mode 0
     * otherwise. This path does not check jumpPending. Missing permissions show the usage dialog
     * tagged SavePower.
     */
    private void openBattery() {
        clickedViewId = R.id.rl_app_lock;
        UpEventAppAccess.Companion.reportAccess(getContext());

        List pmsList = PermissionUtilKt.getMissingPermissions(getContext());
        if (pmsList.size() == 0) {
            logEvent("SUM_Battry_Use");
            SPHelper.getInstance().put("last_save_electricity_use_time", System.currentTimeMillis());
            if (AccelerateManager.Companion.shouldScanBattery()) {

                Intent intent = new Intent(getContext(), BatteryScanAndListActivity.class);

                if (canUseTransition()) {
                    prepareTransition();
                    TransitionHelper.Companion.startActivityWithTransition(intent, getActivity());
                } else {
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(getContext(), BatteryDetailActivity.class);
                intent.putExtra("intent_param_mode", 0);
                startActivity(intent);
            }
        } else {
            logEvent("Battry_Permissionapplication_Show");
            permissionSource = "SavePower";
            showPermissionDialog();
        }
    }

    /**
     * Looks up missing permissions inside an Observable composed with RxUtils.applySchedulers and
     * bound to the lifecycle; the subscriber treats a null list as nothing missing, picks the CPU
     * scan or detail screen, and prints any error.
     */
    private void openCpuCooler() {
        clickedViewId = com.ikeepapps.android.novasecurity.R.id.ll_temperature;
        Observable.create((ObservableOnSubscribe<Object>) e -> {
            e.onNext(PermissionUtilKt.getMissingPermissions(getContext()));
            e.onComplete();
        }).compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe((objs) -> {
                    List<String> pmsList = (ArrayList) objs;
                    if (pmsList == null || pmsList.size() == 0) {
                        logEvent("SUM_CPUCool_Use");
                        RemoteViewManager.INSTANCE.clearNotificationById(101);
                        SPHelper.getInstance().put("last_cool_down_use_time", System.currentTimeMillis());
                        if (AccelerateManager.Companion.shouldScanCpu()) {
                            if (canUseTransition() && !jumpPending) {
                                prepareTransition();
                                TransitionHelper.Companion.startActivityByClass(CPUScanAndListActivity.class, getActivity());
                            } else {
                                openActivity(CPUScanAndListActivity.class);
                            }
                        } else {
                            Intent intent = new Intent(getContext(), CPUDetailActivity.class);
                            intent.putExtra("intent_param_mode", 0);
                            if (canUseTransition() && !jumpPending) {
                                prepareTransition();
                                TransitionHelper.Companion.startActivityWithTransition(intent, getActivity());
                            } else {
                                startActivity(intent);
                            }
                        }
                    } else {
                        showPermissionDialog();
                    }
                }, (e -> e.printStackTrace()));
    }

    /**
     * Source tag logged by showPermissionDialog; openPhoneBoost and openBattery set it, and other
     * callers reuse the last value.
     */
    String permissionSource = "";
    /**
     * Set by showPermissionDialog and cleared by the next onResume after its check.
     */
    boolean pendingPermissionCheck = false;
    /**
     * Read and reset by the rl_app_lock, boost, security and clean branches of onItemClick.
     */
    public boolean fromMission = false;

    /**
     * Checks only usage permissions, unlike most other features, which use the full missing list.
     */
    private void openAppManager() {
        if (PermissionUtilKt.getMissingUsagePermissions(getContext()).size() == 0) {
            IntentUtil.openAppManage(getActivity());
        } else {
            logEvent("SoftwareManagement_PermissionApplication1_Show");
            showPermissionDialog();
        }
    }

    private void openNotificationManage() {
        clickedViewId = R.id.layout_notification_manage;
        // A non-null tag means updateNotifyText found blocked notifications, so the clean page
        // opens directly. Otherwise the guide opens unless the listener permission is held and the
        // clean switch is on.
        if (tv_show_notice.getTag() == null) {
            if (!PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext()
                    , "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")) {
                IntentUtil.openNotificationCleanGuide(getActivity(), false);
            } else {
                if (SPHelper.getInstance().get("notification_clean_switch_on", false)) {
                    IntentUtil.openNotificationClean(getActivity());
                } else {
                    IntentUtil.openNotificationCleanGuide(getActivity(), false);
                }
            }
        } else {
            IntentUtil.openNotificationClean(getActivity());
        }

    }

    /**
     * Needs isScanning to be true. A clean within the last ten minutes (10*60*1000 ms) goes
     * straight to the result page with size 0, e.g. one 4 minutes ago; otherwise the trash list
     * opens with extra_from set, with a transition only when allowed, not during a jump and not
     * right after a storage grant.
     */
    private void openTrashClean(int from) {

        clickedViewId = R.id.ll_clean;
        FloatWindow.INSTANCE.dismissHomeWidgetTrashClean(getContext());

        if (presenter != null && presenter.isScanning()) {
            UpEventUtil.reportEvent("SUM_JunkFiles_Use");
            RemoteViewManager.INSTANCE.clearNotificationById(101);
            SPHelper.getInstance().commit("last_clean_use_time", System.currentTimeMillis());
            if (System.currentTimeMillis() - SPHelper.getInstance().get("last_clean_trash_time", 0L) < 10 * 60 * 1000L) {
                IntentUtil.openTrashCleanResult(getActivity(), from, 0L);
            } else {
                Intent intent = new Intent(getContext(), TrashListActivity.class);
                intent.putExtra("extra_from", from);
                if (canUseTransition()
                        && !jumpPending
                        && !skipTrashAnim) {
                    prepareTransition();
                    TransitionHelper.Companion.startActivityWithTransition(intent, getActivity());
                } else {
                    startActivity(intent);
                }
                skipTrashAnim = false;
            }
        } else {
            if (presenter != null)
                presenter.requestPermissions(getRationaleListener());
            UserEventUtil.logSubBehavior("Permission_Storage_Application_Show", "Boost");
        }
    }

    /**
     * Does nothing when there is no presenter; otherwise it scans or requests storage permission.
     */
    private void openImageClean() {
        if (presenter != null) {
            if (presenter.isScanning()) {
                startActivity(new Intent(getContext(), ImageCleanScanActivity.class));
            } else {
                logEvent("PictureCleanup_StoragePermissionApplication_Show");
                presenter.requestPermissions(getRationaleListener());
            }
        }
    }

    /**
     * Safe to call repeatedly; the field always ends null.
     */
    private void disposeRefresh() {
        if (refreshDisposable != null) {
            refreshDisposable.dispose();
        }
        refreshDisposable = null;
    }

    /**
     * Stores the id for a possible replay and opens WiFi status.
     */
    private void openWifiSafe() {
        clickedViewId = R.id.ll_wifi;
        openActivity(WifiStatusActivity.class);
    }

    /**
     * Below API 23 it opens directly. Otherwise: both permissions missing shows the tip dialog and
     * starts polling; only usage access missing shows the usage dialog; only phone state missing
     * requests it unless the step dialog is showing; both granted opens the monitor.
     */
    private void openFlowMonitoring() {
        clickedViewId = R.id.ll_flow_monitoring;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            openActivity(FlowMonitoringActivity.class);
        } else {
            boolean statsPermiOpened = PermissionUtilKt.hasUsageStatsPermission(getContext());
            boolean phoneStatePermiOpened = PermissionUtilKt.hasReadPhoneStatePermission(getContext());
            flowStatsPermission = statsPermiOpened;
            flowPhoneShown = phoneStatePermiOpened;

            if (statsPermiOpened)
                logEvent("DataMonitoring_Permission1_Opened");

            if (!statsPermiOpened && !phoneStatePermiOpened) {
                if (!getActivity().isFinishing()) {
                    showFlowPermissionTip();
                    logEvent("Homepage_networkflow_popup");
                    startFlowPolling();
                }
            } else if (!statsPermiOpened) {
                // 权限
                showPermissionDialog();
            }
            else if (!phoneStatePermiOpened) {
                if (flowStepDialog == null || !flowStepDialog.isShowing()) {
                    PermissionsHelper.requestPermissions(getContext(), getRationaleListener(), "android.permission.READ_PHONE_STATE");
                }

            } else {
                openActivity(FlowMonitoringActivity.class);
            }
        }
    }

    private void openGameAccelerate() {
        openActivity(GameAccelerateActivity.class);
    }

    /**
     * Reports access before the context check, then opens boost only when no permission is
     * missing. The app list comes from recent usage when usage stats are granted, or from running
     * packages otherwise; an empty list or no scan request leads to the detail screen in mode 0.
     */
    private void openPhoneBoost() {
        UpEventAppAccess.Companion.reportAccess(getContext());

        clickedViewId = R.id.ram_accelerate;

        if (getContext() == null) return;
        List perList = PermissionUtilKt.getMissingPermissions(getContext());
        if (perList.size() == 0) {
            RemoteViewManager.INSTANCE.clearNotificationById(101);
            SPHelper.getInstance().put("last_accelerate_use_time", System.currentTimeMillis());
            List<String> list;
            if (PermissionUtilKt.hasUsageStatsPermission(getActivity())) {
                list = AppUtilsKt.getRecentlyUsedApps(getContext());
            } else {
                list = AppUtilsKt.getRunningPackages(getContext());
            }
            logEvent("SUM_PhoneBoost_Use");
            if (AccelerateManager.Companion.shouldScanAccelerate() && list.size() != 0) {
                if (canUseTransition() && !jumpPending) {
                    prepareTransition();
                    TransitionHelper.Companion.startActivityByClass(AccelerateScanAndListActivity.class, getActivity());
                } else {
                    openActivity(AccelerateScanAndListActivity.class);
                }
            } else {
                Intent intent = new Intent(getContext(), AccelerateDetailActivity.class);
                intent.putExtra("intent_param_mode", 0);
                startActivity(intent);
            }
            logEvent("Authority_SpeedUp_Usage_Enable");
        } else {
            logEvent("Authority_SpeedUp_Usage_Show");

            permissionSource = "Boost";
            showPermissionDialog();
        }
    }

    @Override
    public void resetCleanAlert() {
        mTvCleanRomAlert.setVisibility(View.GONE);
        RemoteViewManager.INSTANCE.showJunkAlert("");
    }

    /**
     * Two-step flow: confirming the tip requests phone state, and 100 ms later shows the step
     * dialog. Confirming the step dialog asks for phone state first and, only once that is
     * granted, opens usage access through requestFloatPermission. Each dismiss listener nulls its
     * field, and the confirm listeners are attached after show.
     */
    private void showFlowPermissionTip() {
        flowTipDialog = new FlowPermissionTipDialog();
        flowTipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                flowTipDialog = null;
            }
        });
        if (!getActivity().isFinishing()) {
            flowTipDialog.show(getActivity().getSupportFragmentManager());
            logEvent("DataMonitoring_Permissionapplication1_Show");
        }
        flowTipDialog.setOnConfirmListener(new Function0() {
            @Override
            public Object invoke() {
                return confirm();
            }

            private Unit confirm() {
                logEvent("DataMonitoring_Permissionapplication1_Confirm");
                flowTipDialog.dismissAllowingStateLoss();
                PermissionsHelper.requestPermissions(getContext(), getRationaleListener(), "android.permission.READ_PHONE_STATE");
                BaseApp.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getContext() == null
                                || getActivity() == null
                                || getActivity().isFinishing()) {
                            return;
                        }

                        flowStepDialog = new FlowPermissionStepDialog();
                        flowStepDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                flowStepDialog = null;
                            }
                        });
                        if (!getActivity().isFinishing()) {
                            flowStepDialog.show(getActivity().getSupportFragmentManager());
                            logEvent("DataMonitoring_Permissionapplication2_Show");
                        }
                        flowStepDialog.setOnConfirmListener(new Function0() {
                            @Override
                            public Object invoke() {
                                return confirm();
                            }

                            private Unit confirm() {
                                logEvent("DataMonitoring_Permissionapplication2_Confirm");
                                boolean permisOpened = PermissionUtilKt.hasUsageStatsPermission(getContext());
                                if (!PermissionUtilKt.hasReadPhoneStatePermission(getContext())) {
                                    PermissionsHelper.requestPermissions(getContext(), getRationaleListener(), "android.permission.READ_PHONE_STATE");
                                } else if (!permisOpened) {
                                    requestFloatPermission();
                                }
                                return null;
                            }
                        });
                    }
                }, 100L);
                return null;
            }
        });
    }

    @Override
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    @Override
    public void showError() {
        IGGAgent.getInstance().flushEvents();
        BaseApp.getInstance().exit();
    }

    /**
     * Error sink that discards errors from the notes subscription.
     */
    private static void ignoreError(Throwable ignored) throws Exception {

    }

    /**
     * Splits the localized template at %1$s and puts the count, in red, between the halves; a
     * template "A %1$s B" with 7 gives "A 7 B". The tag holds the count so openNotificationManage
     * skips the guide.
     */
    private void updateNotifyText() {
        int notifyCount = MainBadgerUtil.Companion.getNotificationCount();
        if (notifyCount > 0) {
            String tmp = getString(com.android.skyunion.bonus.R.string.homepage_txt_Intercept);
            String[] hintNormal = tmp.split("%1\\$s");
            tv_show_notice.setTag(notifyCount);
            tv_show_notice.setText(Html.fromHtml(hintNormal[0] + " <font color=\"#ff5959\">" + notifyCount + "</font> " + hintNormal[1]));
        } else {
            tv_show_notice.setTag(null);
            tv_show_notice.setText(getString(com.android.skyunion.bonus.R.string.Home_Notificationbarcleanup_Content));
        }
    }

    /**
     * Re-renders the WiFi, memory, CPU, battery and notification texts. WiFi text changes only
     * with location permission and presenter.isEnabled true, and otherwise keeps its previous
     * text. A failure while building the CPU text is only printed.
     */
    public void refreshStatusTexts() {
        if (getActivity() == null || getContext() == null || presenter == null) {
            return;
        }

        boolean permissionOn = PermissionsHelper.hasLocationPermission(getContext());
        boolean wifiOn = presenter.isEnabled();

        if (permissionOn && wifiOn) {
            int wifiWarning = MainBadgerUtil.Companion.getWifiBadgeCount(getActivity());
            if (wifiWarning > 0) {
                tv_show_battery.setText(getString(com.android.skyunion.bonus.R.string.Safety_WiFIDangerous));
                img_wifi_error.setVisibility(View.VISIBLE);
            } else {
                tv_show_battery.setText(getString(com.android.skyunion.bonus.R.string.WiFiSafety_Protectcontent));
                img_wifi_error.setVisibility(View.GONE);
            }
        }

        int ramWarning = MainBadgerUtil.Companion.getMemoryBadgeCount();
        if (ramWarning > 0) {
            // The badge value is shown as a percentage, e.g. 35 becomes 35%.
            mTvRamAlert.setText(ramWarning + "%");
            mTvRamAlert.setVisibility(View.VISIBLE);
            logEvent("Home_PhoneBoost_Icon_Show");
        } else {
            mTvRamAlert.setVisibility(View.GONE);
        }

        int cpuWarning = MainBadgerUtil.Companion.getCpuBadgeCount(getActivity());
        if (cpuWarning > 0) {
            try {
                String tmp = getString(com.android.skyunion.bonus.R.string.homepage_txt_overheating);
                String[] hintNormal = tmp.split("%1\\$s");
                tv_show_cpu.setText(Html.fromHtml(hintNormal[0] + "<font color=\"#ff5959\"> " + TemperatureUtils.Companion.formatTemperature(cpuWarning) + "</font>"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            tv_show_cpu.setText(getString(com.android.skyunion.bonus.R.string.Featurerecommendation_CPUCooling));
        }

        updateBatteryText();
        updateNotifyText();

        UserModel user = SPHelper.getInstance().get("user_bean_key", UserModel.class);
        if (user == null) {
            user = new UserModel();
            user.user_level = 0;
        }
    }

    /**
     * Splits the template at %s and shows the badge value in red with a percent sign, e.g. 20
     * becomes 20%; a zero or negative value shows the default power-saving text.
     */
    private void updateBatteryText() {
        int superBatteryWarning = MainBadgerUtil.Companion.getBatteryBadgeCount();
        if (superBatteryWarning > 0) {
            String tmp = getString(com.android.skyunion.bonus.R.string.PowerSaving_Notification);
            String[] hintNormal = tmp.split("%s");
            txv_super_battery.setText(Html.fromHtml(hintNormal[0] + "<font color=\"#ff5959\"> " + superBatteryWarning + "%</font>" + hintNormal[1]));
        } else {
            txv_super_battery.setText(getString(com.android.skyunion.bonus.R.string.Featurerecommendation_PowerSaving));
        }
    }

    /**
     * Implemented by the owner set through setMenuClickListener.
     */
    interface OnMenuClickListener {
        void onMenuClick();
    }

    /**
     * Layout inflated for this fragment.
     */
    @Override
    public int getLayoutId() {
        return com.ikeepapps.android.novasecurity.R.layout.fragment_main;
    }
}
