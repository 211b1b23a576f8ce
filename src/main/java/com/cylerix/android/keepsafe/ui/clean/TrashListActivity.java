/*
 * Runs the junk-file scan screen: a rotating scan graphic with per-category spinners while
 * TrashPresenter scans, then an expandable list of trash groups with a selected-size total and a
 * clean button. The presenter drives the screen through the TrashContract.View callbacks.
 * updateProgress switches between the permission, scanning and finished layouts, the
 * single-category callbacks turn one spinner into a check mark, and showTrashSize and
 * updateScanItem fill in sizes. RxBus events carry the current scan path and size increments, and
 * the presenter keeps the running selected total. Back presses ask the presenter's clean state
 * before leaving, and finish() stops the dot animation and releases the presenter.
 */
package com.cylerix.android.keepsafe.ui.clean;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Fade;
import android.transition.TransitionSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.skyunion.bonus.R;
import com.cylerix.android.keepsafe.SafeApplication;
import com.cylerix.android.keepsafe.adapter.TrashCleanExpandAdapter;
import com.cylerix.android.keepsafe.command.BannerAdSuccessCommand;
import com.cylerix.android.keepsafe.command.CleanNativeBannerADCommand;
import com.cylerix.android.keepsafe.command.ScanningCommand;
import com.cylerix.android.keepsafe.command.TrashSizeCommand;
import com.cylerix.android.keepsafe.constants.Constants;
import com.cylerix.android.keepsafe.data.CloseALLTrashResult;
import com.cylerix.android.keepsafe.data.model.TrashChild;
import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsafe.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.statistics.UserEventUtil;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.util.ADFrom;
import com.cylerix.android.keepsafe.util.AdManager;
import com.cylerix.android.keepsafe.util.AppThreadPoolExecutor;
import com.cylerix.android.keepsafe.util.CleanUnitUtil;
import com.cylerix.android.keepsafe.util.CleanUtils;
import com.cylerix.android.keepsafe.util.LiteStatusHelperKt;
import com.cylerix.android.keepsafe.util.RemoteViewManager;
import com.cylerix.android.keepsafe.util.TransitionHelper;
import com.cylerix.android.keepsafe.util.transition.Scale;
import com.cylerix.android.keepsafe.widget.CommonNativeBannerAdView;
import com.syvitia.common.DisplayUtil;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.common.dialog.CommonDialog;
import com.skyunion.android.base.coustom.view.adapter.expandable.HFNestedAdapterDivider;
import com.skyunion.android.base.coustom.view.recycler.HFRecyclerAdapter;
import com.skyunion.android.base.utils.CommonUtil;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.PermissionsHelper;
import com.skyunion.android.base.utils.SPHelper;
import com.skyunion.android.base.utils.StorageUtil;
import com.skyunion.android.base.utils.model.StorageSize;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Activity implementing the trash view contract; every view callback null-checks its bound views,
 * so calls after the views are unbound only skip the matching updates.
 */
public class TrashListActivity extends BaseActivity implements TrashContract.View {

    //region ++ Vars ++
    private TrashCleanExpandAdapter expandAdapter;
    /**
     * Infinite rotation on ivScan started in initView; cancelled once the result appears in
     * showTrashSize, and again in onDestroy.
     */
    private RotateAnimation scanAnimation;
    /**
     * Created in initPresenter; most callbacks check it for null before use, and finish() releases
     * it.
     */
    TrashPresenter presenter;
    /**
     * Parent of mLayoutTopInfo, which setupRecyclerView detaches from here so it can become the
     * list's header view.
     */
    @BindView(com.ikeepapps.android.novasecurity.R.id.layout_main)
    ViewGroup mLayoutMain;
    /**
     * Summary block that moves into the RecyclerView as its header; made visible when the result
     * list slides in.
     */
    @BindView(com.cylerix.android.keepsafe.R.id.layout_top_info)
    View mLayoutTopInfo;
    /**
     * Full-screen scanning backdrop; the enter transition targets it and showTrashSize removes it
     * from its parent to reveal the list.
     */
    @BindView(com.cylerix.android.keepsafe.R.id.rl_scan_bg)
    View scanBg;
    /**
     * Each scan category has a ProgressBar shown while scanning and an ImageView check shown when
     * that category finishes; the pairs below follow the same pattern.
     */
    @BindView(com.cylerix.android.keepsafe.R.id.cache_sacn)
    ProgressBar mScanCacheLoading;
    @BindView(com.cylerix.android.keepsafe.R.id.cache_choose)
    ImageView mScanCacheCompleted;
    @BindView(com.cylerix.android.keepsafe.R.id.uninstall_sacn)
    ProgressBar mScanUninstallLoading;
    @BindView(com.cylerix.android.keepsafe.R.id.uninstall_choose)
    ImageView mScanUninstallCompleted;
    @BindView(com.cylerix.android.keepsafe.R.id.ad_sacn)
    ProgressBar mScanAdLoading;
    @BindView(com.cylerix.android.keepsafe.R.id.ad_choose)
    ImageView mScanAdCompleted;
    @BindView(com.cylerix.android.keepsafe.R.id.apk_sacn)
    ProgressBar mScanApkLoading;
    @BindView(com.cylerix.android.keepsafe.R.id.apk_choose)
    ImageView mScanApkCompleted;
    @BindView(com.cylerix.android.keepsafe.R.id.ram_sacn)
    ProgressBar mScanRamLoading;
    @BindView(com.cylerix.android.keepsafe.R.id.ram_choose)
    ImageView mScanRamCompleted;
    @BindView(com.ikeepapps.android.novasecurity.R.id.iv_scan)
    ImageView ivScan;
    @BindView(com.cylerix.android.keepsafe.R.id.large_files_sacn)
    ProgressBar mScanLargeFilesLoading;
    @BindView(com.cylerix.android.keepsafe.R.id.large_files_choose)
    ImageView mScanLargeFilesCompleted;
    /**
     * Shows the path the scanner is working on, updated from ScanningCommand events; hidden on the
     * permission and finished layouts.
     */
    @BindView(com.cylerix.android.keepsafe.R.id.tv_scan_path)
    TextView mScanPath;
    @BindView(com.cylerix.android.keepsafe.R.id.trash_recyclerview)
    RecyclerView trashRecyclerView;
    @BindView(com.cylerix.android.keepsafe.R.id.trash_discover_str)
    TextView trashDiscoverStr;
    @BindView(com.cylerix.android.keepsafe.R.id.func_button)
    TextView funcButton;
    @BindView(com.cylerix.android.keepsafe.R.id.layout_func)
    View mLayoutFunc;
    @BindView(com.ikeepapps.android.novasecurity.R.id.tv_tip)
    TextView tvTip;
    @BindView(com.ikeepapps.android.novasecurity.R.id.tv_unit)
    TextView tvUnit;
    @BindView(com.cylerix.android.keepsafe.R.id.trash_size)
    TextView trashSizeView;

    @BindView(com.cylerix.android.keepsafe.R.id.trash_size_type)
    TextView trashSizeType;

    @BindView(com.ikeepapps.android.novasecurity.R.id.tv_size)
    TextView tvSize;
    @BindView(com.cylerix.android.keepsafe.R.id.tv_func_loading)
    TextView mTvFuncLoading;
    @BindView(com.cylerix.android.keepsafe.R.id.trash_choose_size)
    TextView tvChooseSize;
    /**
     * Floating copy of the selected-size text; the scroll listener shows it and hides tvChooseSize
     * once the header has scrolled past scrollThreshold.
     */
    @BindView(com.cylerix.android.keepsafe.R.id.trash_choose_size_float)
    TextView mTvChooseSizeFloat;
    /**
     * Its height, minus tvChooseSize's height, sets the scroll distance at which the floating size
     * label appears.
     */
    @BindView(com.cylerix.android.keepsafe.R.id.top_head)
    ViewGroup lyTopHead;
    /**
     * Row for the RAM category; showCleanResult hides it after marking that category done.
     */
    @BindView(com.cylerix.android.keepsafe.R.id.ram_item_rl)
    RelativeLayout mItemRam;
    @BindView(com.ikeepapps.android.novasecurity.R.id.common_native_banner_view)
    CommonNativeBannerAdView commonNativeBannerAdView;
    @BindView(com.cylerix.android.keepsafe.R.id.scan_item_list)
    ViewGroup lyScanItemList;
    @BindView(com.cylerix.android.keepsafe.R.id.trash_size_layout)
    ViewGroup lyTrashSize;
    @BindView(com.cylerix.android.keepsafe.R.id.permission_hint)
    TextView tvPermissionHint;
    @BindView(com.cylerix.android.keepsafe.R.id.permission_icon)
    ImageView permissionIcon;
    @BindView(com.cylerix.android.keepsafe.R.id.permission_desc)
    TextView permissionDesc;
    /**
     * Number of dots the next dotsRunnable frame writes, kept in the range 1 to 3.
     */
    private int dotCount = 1;

    /**
     * Created on the thread that builds the activity, so posts here run on that thread's Looper;
     * it carries the repeating dot animation.
     */
    private Handler handler = new Handler();
     /**
      * Key of the string extra that handleIntent compares against the two following constants to
      * choose a notification analytics event.
      */
     public static String EXTRA_FROM_KEY = "intent_param_from";
     public static String EXTRA_FROM_NOTIFICATION_KEY = "intent_param_from_notification";
     public static String EXTRA_FROM_NOTIFICATION_STATUS_KEY = "intent_param_from_notification_status";
    /**
     * Entry point read from the "extra_from" int extra, -1 when absent; passed to the presenter
     * and used in updateProgress state 2 to pick the result-shown event (0, 2 or 3).
     */
    private int fromType = -1;
    /**
     * Set by showTrashSize; onNewIntent starts a fresh scan only when this is true, otherwise a
     * running scan keeps going.
     */
    private boolean scanFinished;
    /**
     * Set by every loadNativeBannerAd call, whether or not an ad loads; onDestroy reports a missed
     * banner only while it is still false.
     */
    private boolean adShown;
    private HFRecyclerAdapter headerAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Scroll offset of the header, in pixels, beyond which the floating size label is shown; zero
     * or negative disables the swap.
     */
    private int scrollThreshold;
    /**
     * Subscription to TrashSizeCommand, made in onResume and disposed in onPause so size
     * increments are only added while the screen is resumed.
     */
    private Disposable scanDisposable;

    /**
     * Redraws the loading dots every 400 ms, cycling ".", "..", "..." and back to ".". It reposts
     * itself, so it stops only through removeCallbacks in updateProgress state 2, finish() or
     * onDestroy().
     */
    private Runnable dotsRunnable = new Runnable() {
        @Override
        public void run() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < dotCount; i++) {
                sb.append(".");
            }
            if (null != mTvFuncLoading) {
                mTvFuncLoading.setText(sb.toString());
            }
            dotCount++;
            if (dotCount > 3) {
                dotCount = 1;
            }
            handler.postDelayed(dotsRunnable, 400);
        }
    };
    /**
     * Suffix appended to most analytics event names in this class.
     */
    String eventSuffix = Constants.from;

    /**
     * Result of the last showNativeBanner call; while false, each banner command retries the load,
     * and onPause releases the ad page only when this is true and the activity is finishing.
     */
    private boolean adLoaded = false;
    //endregion

    //region ++ Logic ++

    @Override
    protected void onResume() {
        // Both subscriptions are made on every resume, before super.onResume(), and deliver on the
        // main thread. ScanningCommand only rewrites the scanning-path text in two views.
        RxBus.getInstance().toObservable(ScanningCommand.class).serialize()
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(command -> {
                if(tvTip != null){
                    tvTip.setText(getString(R.string.JunkFiles_Scanning)+command.getPath());
                }
                if(mScanPath != null){
                    mScanPath.setText(getString(R.string.JunkFiles_Scanning)+command.getPath());
                }
            }, e -> {
                L.log("ScanningCommand err " + e.getMessage());
            });

        // Each valid TrashSizeCommand adds its size to the presenter's running selected total. The
        // views show that total, not the event's own size, so two events of 5 MB each display 10
        // MB.
        scanDisposable = RxBus.getInstance().toObservable(TrashSizeCommand.class).serialize()
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(command -> {
                    // Invalid or null commands are dropped, as are all commands before
                    // initPresenter has run.
                    if (null != presenter && command != null && command.isValid()) {

                        presenter.addSelectedSize(command.getSize());
                        if (null != trashSizeView) {
                            // The byte total is converted into a value and unit pair, shown both
                            // in the list header and in the scanning-view size.
                            StorageSize size = StorageUtil.convertStorageSize(presenter.getSelectedSize());

                            System.out.println("===================decimal:"+CleanUnitUtil.formatValue(size)+"=========:"+presenter.getSelectedSize());

                            trashSizeView.setText(CleanUnitUtil.formatValue(size));
                            trashSizeType.setText(size.unit);
                            tvSize.setText(CleanUnitUtil.formatValue(size));
                            tvUnit.setText(size.unit);
                        }

                    }

                }, e -> {
                    L.log(e.getMessage());
                });
        // After the subscriptions are in place, the presenter is told the page is visible; onPause
        // sends the matching false.
        super.onResume();
        presenter.publishScanFlag(true);
        CleanUtils.getInstance().onTrashPageResume();
    }

    @Override
    public void onPause() {
        // Disposing and nulling the handle leaves onResume free to subscribe again without
        // stacking subscriptions.
        if (null != scanDisposable) {
            scanDisposable.dispose();
            scanDisposable = null;
        }
        if (null != presenter) {
            presenter.publishScanFlag(false);
        }
        // The banner ad page is released only when the activity is really leaving and a banner
        // actually loaded, not on every pause.
        if (isFinishing() && adLoaded) {
            AdManager.instance.releasePage(AdManager.UNIT_BANNER);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (scanAnimation != null) {
            scanAnimation.cancel();
        }
        if (null != handler) {
            handler.removeCallbacks(dotsRunnable);
        }
        // Reports a missed banner impression only when loadNativeBannerAd never ran for this
        // instance.
        if (!adShown) {
            AdManager.instance.reportNotShow(AdManager.UNIT_BANNER, ADFrom.PLACE_CLEAN_LIST_NB);
        }
        super.onDestroy();
    }

    //endregion

    @Override
    protected int getLayoutId() {
        return com.ikeepapps.android.novasecurity.R.layout.activity_trash_layout;
    }

    @Override
    protected void initPresenter() {
        presenter = new TrashPresenter(getApplication(), this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Setup order: title bar and dark status bar for the scanning phase, then the list with
        // its header, then ads, then background colours, the rotation and the enter transition.
        recordUserEvent("JunkFile_Scaning_Show");
        initTitleBar();
        titleBar.setSubPageTitle(R.string.Home_JunkFiles);
        // Dark styling lasts while scanning; showTrashSize switches to applyLightTheme once the
        // result is ready.
        LiteStatusHelperKt.applyDarkTheme(statusBarView, titleBar, this);
        setupRecyclerView();
        AdManager.instance.bindActivity(this);
        AdManager.instance.enterPage(AdManager.UNIT_BANNER);
        if (SafeApplication.isRecentlyInstalled()){
            recordUpEvent("Homepage_newuser_clean_start");
        }
        loadNativeBannerAd();
        // The backdrop and the window share one colour, so no other colour shows behind the
        // backdrop while it animates in.
        scanBg.setBackgroundColor(ContextCompat.getColor(this, com.ikeepapps.android.novasecurity.R.color.color_bg));
        getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, com.ikeepapps.android.novasecurity.R.color.color_bg)));
        // A full turn about the image's centre every 2000 ms with a linear interpolator gives a
        // steady 180 degrees per second, repeated until cancelled.
        scanAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scanAnimation.setInterpolator(new LinearInterpolator());
        scanAnimation.setDuration(2000);
        scanAnimation.setRepeatCount(Animation.INFINITE);
        ivScan.startAnimation(scanAnimation);
        setupEnterTransition();
    }

    /**
     * The window enter transition applies only on API 21 and above; below that the backdrop just
     * appears.
     */
    private void setupEnterTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TransitionHelper.Companion.setTransitionGroupRecursive(findViewById(com.cylerix.android.keepsafe.R.id.rl_scan_bg), false);
            Scale scale = new Scale();
            scale.addTarget(com.cylerix.android.keepsafe.R.id.rl_scan_bg);
            Fade trans = new Fade();
            trans.addTarget(com.cylerix.android.keepsafe.R.id.rl_scan_bg);
            // Fade and Scale both target the scan backdrop and run at the same time, the default
            // ordering of a TransitionSet.
            TransitionSet tt = new TransitionSet();
            tt.addTransition(trans);
            tt.addTransition(scale);
            getWindow().setEnterTransition(tt);
        }
    }

    /**
     * adShown is set before the check, so an attempt counts even when the banner fails to load.
     * Each attempt first reports that a banner should show, then records whether showNativeBanner
     * succeeded.
     */
    private void loadNativeBannerAd() {
        adShown = true;
        if (!adLoaded) {
            AdManager.instance.reportShouldShow(AdManager.UNIT_BANNER, ADFrom.PLACE_CLEAN_LIST_NB);
            adLoaded = AdManager.instance.showNativeBanner(ADFrom.PLACE_CLEAN_LIST_NB, commonNativeBannerAdView);
            // The banner view is made visible whatever the load result.
            commonNativeBannerAdView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListener() {
        // Both ad commands retry the banner load while none has loaded. This stream has no
        // scheduler switch, so it runs on the posting thread. Errors go to ignoreError.
        RxBus.getInstance().toObservable(CleanNativeBannerADCommand.class)
                .compose(bindToLifecycle())
                .subscribe(command -> {
                    onCleanBannerAd(command);
                }, e -> {
                    ignoreError(e);
                });

        // This stream is observed on the main thread before retrying the banner load.
        RxBus.getInstance().toObservable(BannerAdSuccessCommand.class)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<BannerAdSuccessCommand>) command -> {
                    onBannerAdSuccess(command);
                });
    }

    /**
     * Retries the banner only while none has loaded; the command's contents are not read.
     */
    private void onCleanBannerAd(CleanNativeBannerADCommand command) throws Exception {
        if (!adLoaded) {
            loadNativeBannerAd();
        }
    }

    private void onBannerAdSuccess(BannerAdSuccessCommand command) throws Exception {
        if (!adLoaded) {
            loadNativeBannerAd();
        }
    }

    @Override
    protected void initData() {
        // Before a new scan, queued executor tasks are cleared and other listeners get a
        // CloseALLTrashResult event.
        AppThreadPoolExecutor.INSTANCE.clearTasks();
        EventBus.getDefault().post(new CloseALLTrashResult());
        handleIntent(getIntent());
        UserEventUtil.logEvent("SUM_JunkFiles_Use" + eventSuffix);
        // The scan start is posted 100 ms later on the main thread rather than called inline.
        // handleIntent has run before it, so the presenter already holds fromType.
        new Handler().postDelayed(this::startCleanTask, 100);
        AdManager.instance.preloadInterstitialAd();
        AdManager.instance.preloadNativeAd();
    }

    private void startCleanTask() {
        presenter.startScan();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        // Once a previous scan has produced a result, the whole view and data setup runs again to
        // start a new scan in this instance.
        if (scanFinished) {
            initView((Bundle) null);
            initData();
        }
    }

    private void handleIntent(Intent intent) {
        // Example: an intent without "extra_from" gives -1, which matches none of the fromType
        // branches in updateProgress.
        fromType = intent.getIntExtra("extra_from", -1);
        if (null != presenter) {
            presenter.setFromType(fromType);
        }
        // Calling equals on the constant keeps a missing string extra (null) from throwing; it
        // just matches neither branch.
        if (EXTRA_FROM_NOTIFICATION_KEY.equals(intent.getStringExtra(EXTRA_FROM_KEY))) {
            recordUpEvent("Notificationbar_Junkfiles_Click"+eventSuffix);
        }else if (EXTRA_FROM_NOTIFICATION_STATUS_KEY.equals(intent.getStringExtra(EXTRA_FROM_KEY))){
            recordUpEvent("Notificationbar_JunkFilesClick"+eventSuffix);
        }
    }

    @OnClick(com.cylerix.android.keepsafe.R.id.layout_func)
    public void onClick(View view) {
        // Repeated taps within the helper's double-click window are ignored.
        if (CommonUtil.isFastDoubleClick()) {
            return;
        }

        if (view.getId() == com.cylerix.android.keepsafe.R.id.layout_func) {
            UpEventUtil.reportEventWithContext("Clean_Mainpage_Click", this);
            UpEventUtil.reportEventWithContext("Clean_Mainpage_Click"+eventSuffix, this);
            UpEventUtil.reportEventWithContext("Sum_ScanResult_ButtonClean_Click" + eventSuffix, this);
            RemoteViewManager.INSTANCE.cancelRemoteNotification();
            if (null != presenter) {
                presenter.onCleanClick();
            }
            // The shared Constants fields record "Clean" as the function being returned from.
            Constants.overToHomeFunction = "Clean";
            Constants.overToHomeFlag = "Clean";
        }
        // Runs for every click that passes the double-click check, outside the id branch.
        recordUserEvent("JunkFile_List_Clean_Click");
    }

    /**
     * Called when the scan result is ready. State 0 records the scan time and asks the presenter
     * to exit without cleaning; other states fill in the sizes. In both cases it then removes the
     * backdrop, stops the rotation and slides the list up from below the screen.
     */
    @Override
    public void showTrashSize(long time, int state, StorageSize trashSize, StorageSize totalTrashSize) {
        scanFinished = true;

        UpEventUtil.reportEventWithContext("Sum_ScanResult_Show"+eventSuffix, this);

        if (state == 0) {
            SPHelper.getInstance().putLong("last_scanning_time", System.currentTimeMillis());
            if (null != presenter) {
                presenter.exitWithoutClean();
            }
        } else {
            L.log("scanFinish trashSize.value = "+trashSize.value);
            if (null != mLayoutFunc) {
                // The button is marked selected exactly when the found size is zero.
                mLayoutFunc.setSelected(trashSize.value == 0);
            }
            if (null != trashSizeView) {
                trashSizeView.setText(CleanUnitUtil.formatValue(trashSize));
            }
            if (null != trashSizeType) {
                trashSizeType.setText(trashSize.unit);
            }
            if (null != funcButton) {
                // The format "%s%s%s" joins the label, a space plus the value, and the unit. With
                // a value of 12.5 and unit MB that gives "label 12.5MB", with no space before the
                // unit.
                funcButton.setText(String.format(Locale.ENGLISH, "%s%s%s", getString(R.string.JunkFiles_ResultButtonJunkFiles), " " + CleanUnitUtil.formatValue(totalTrashSize), totalTrashSize.unit));
            }
            String totalString = String.format(Locale.ENGLISH, "%s%s%s", getString(R.string.JunkFiles_ResultSelected), " " + CleanUnitUtil.formatValue(totalTrashSize), totalTrashSize.unit);
            if (null != tvChooseSize) {
                tvChooseSize.setText(totalString);
            }

            if (null != mTvChooseSizeFloat) {
                mTvChooseSizeFloat.setText(totalString);
            }
        }
        // The backdrop is removed only while it still has a parent, so the list-shown event is
        // recorded once even if this runs again.
        if (null != scanBg && scanBg.getParent() instanceof ViewGroup) {
            ((ViewGroup) scanBg.getParent()).removeView(scanBg);
            recordUserEvent("JunkFile_List_Show");
        }
        LiteStatusHelperKt.applyLightTheme(statusBarView, titleBar, this);
        if (null != scanAnimation) {
            scanAnimation.cancel();
        }

        // Translates the list from one screen height below its place to 0; on start the list and
        // its header become visible, and on end the clean button appears.
        ObjectAnimator animator = ObjectAnimator.ofFloat(trashRecyclerView, View.TRANSLATION_Y, DisplayUtil.getScreenHeight(), 0);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                trashRecyclerView.setVisibility(View.VISIBLE);
                mLayoutTopInfo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (null != mLayoutFunc) {
                    mLayoutFunc.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
        // The title bar takes the red colour from TransitionHelper once the result is shown.
        titleBar.setBackgroundColor(TransitionHelper.Companion.getColorRed());
    }

    @Override
    public void updateProgress(int state) {
        if (null == presenter) {
            return;
        }
        // 0: storage permission missing
        if (state == 0) {
            // Permission layout: the category list and permission hint show, all spinners and the
            // size block hide, and the button stays clickable so it can request access.
            recordUpEvent("Garbage_Cleanup_Authorization_Page"+eventSuffix);
            if (null != lyScanItemList) {
                lyScanItemList.setVisibility(View.VISIBLE);
            }
            if (null != permissionDesc) {
                permissionDesc.setVisibility(View.VISIBLE);
            }
            if (null != permissionIcon) {
                permissionIcon.setVisibility(View.VISIBLE);
            }
            if (null != lyTrashSize) {
                lyTrashSize.setVisibility(View.GONE);
            }
            if (null != mScanPath) {
                mScanPath.setVisibility(View.GONE);
            }
            if (null != funcButton) {
                funcButton.setText(getString(R.string.JunkFiles_PermissionApplication));
            }
            if (null != tvPermissionHint) {
                tvPermissionHint.setVisibility(View.VISIBLE);
            }
            if (null != trashDiscoverStr) {
                trashDiscoverStr.setVisibility(View.GONE);
            }
            if (null != mScanCacheLoading) {
                mScanCacheLoading.setVisibility(View.GONE);
            }
            if (null != mScanUninstallLoading) {
                mScanUninstallLoading.setVisibility(View.GONE);
            }
            if (null != mScanAdLoading) {
                mScanAdLoading.setVisibility(View.GONE);
            }
            if (null != mScanApkLoading) {
                mScanApkLoading.setVisibility(View.GONE);
            }
            if (null != mScanRamLoading) {
                mScanRamLoading.setVisibility(View.GONE);
            }
            if (null != mScanLargeFilesLoading) {
                mScanLargeFilesLoading.setVisibility(View.GONE);
            }
            if (null != mLayoutFunc) {
                // Clickable here so the button carrying the permission text can be tapped.
                mLayoutFunc.setClickable(true);
            }
            if (null != tvChooseSize) {
                tvChooseSize.setVisibility(View.INVISIBLE);
            }
        } else if (state == 1) {
            // 1: scanning
            if (null != lyScanItemList) {
                lyScanItemList.setVisibility(View.VISIBLE);
            }
            if (null != permissionDesc) {
                permissionDesc.setVisibility(View.GONE);
            }
            if (null != permissionIcon) {
                permissionIcon.setVisibility(View.GONE);
            }
            if (null != lyTrashSize) {
                lyTrashSize.setVisibility(View.VISIBLE);
            }
            if (null != mScanPath) {
                mScanPath.setVisibility(View.VISIBLE);
            }
            if (null != tvPermissionHint) {
                tvPermissionHint.setVisibility(View.GONE);
            }
            if (null != trashDiscoverStr) {
                trashDiscoverStr.setVisibility(View.GONE);
            }
            if (null != funcButton) {
                funcButton.setText(getString(R.string.JunkFiles_ButtonScanning));
            }
            if (null != mTvFuncLoading) {
                mTvFuncLoading.setVisibility(View.VISIBLE);
            }
            if (null != handler) {
                // Starts the dot cycle. The matching removeCallbacks is in state 2, in
                // finish() and in onDestroy().
                handler.post(dotsRunnable);
            }
            if (null != mLayoutFunc) {
                // The button cannot be tapped while scanning; state 0 and state 2 make it
                // clickable again.
                mLayoutFunc.setClickable(false);
            }

            if (null != mScanCacheLoading) {
                mScanCacheLoading.setVisibility(View.VISIBLE);
            }
            if (null != mScanUninstallLoading) {
                mScanUninstallLoading.setVisibility(View.VISIBLE);
            }
            if (null != mScanAdLoading) {
                mScanAdLoading.setVisibility(View.VISIBLE);
            }
            if (null != mScanApkLoading) {
                mScanApkLoading.setVisibility(View.VISIBLE);
            }
            if (null != mScanRamLoading) {
                mScanRamLoading.setVisibility(View.VISIBLE);
            }
            if (null != mScanLargeFilesLoading) {
                mScanLargeFilesLoading.setVisibility(View.VISIBLE);
            }
            if (null != tvChooseSize) {
                tvChooseSize.setVisibility(View.INVISIBLE);
            }
        } else if (state == 2) {
            // 2: scan finished
            if (fromType == 0) {
                recordUpEvent("Scan_ScanResult_Show"+eventSuffix);
            }else if (fromType == 2){
                recordUpEvent("JunkFiles_ScanResult_Show"+eventSuffix);
            }else if (fromType == 3){
                recordUpEvent("Notification_ScanResult_Show"+eventSuffix);
            }
            // Finished layout: the dots stop, the category list goes away, and the selected-size
            // label and discovery text appear.
            if (null != mTvFuncLoading) {
                mTvFuncLoading.setVisibility(View.GONE);
            }
            if (null != handler) {
                handler.removeCallbacks(dotsRunnable);
            }
            if (null != mLayoutFunc) {
                mLayoutFunc.setClickable(true);
            }
            if (null != lyScanItemList) {
                lyScanItemList.setVisibility(View.GONE);
            }
            if (null != permissionDesc) {
                permissionDesc.setVisibility(View.GONE);
            }
            if (null != permissionIcon) {
                permissionIcon.setVisibility(View.GONE);
            }
            if (null != lyTrashSize) {
                lyTrashSize.setVisibility(View.VISIBLE);
            }
            if (null != mScanPath) {
                mScanPath.setVisibility(View.GONE);
            }
            if (null != tvPermissionHint) {
                tvPermissionHint.setVisibility(View.GONE);
            }
            if (null != trashDiscoverStr) {
                trashDiscoverStr.setVisibility(View.VISIBLE);

            }
            if (null != tvChooseSize) {
                tvChooseSize.setVisibility(View.VISIBLE);
            }
            // Built here, not in setupRecyclerView, because the presenter's groups are only
            // complete once the scan has finished.
            setupScrollListener();
        }
    }

    /**
     * Loads a drawable by resource id from this activity's Resources.
     */
    private Drawable loadDrawable(int rid) {
        return getResources().getDrawable(rid);
    }

    /**
     * Sets up the list with only the header; setupScrollListener attaches the group adapter later.
     */
    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(this);
        if (null != trashRecyclerView) {
            trashRecyclerView.setLayoutManager(layoutManager);
            HFNestedAdapterDivider decoratorFirst = new HFNestedAdapterDivider(this, DividerItemDecoration.VERTICAL);
            decoratorFirst.setDrawable(loadDrawable(com.ikeepapps.android.novasecurity.R.drawable.h_divider_between_group2));
            // The divider is added only when none exists, so running initView again from
            // onNewIntent does not stack dividers.
            if (trashRecyclerView.getItemDecorationCount() == 0) {
                trashRecyclerView.addItemDecoration(decoratorFirst);
            }
            headerAdapter = new HFRecyclerAdapter();
            // A View can have only one parent, so the summary block is detached from the main
            // layout before the header adapter takes it.
            if (null != mLayoutMain) {
                mLayoutMain.removeView(mLayoutTopInfo);
            }
            headerAdapter.addHeaderView(mLayoutTopInfo);
            trashRecyclerView.setAdapter(headerAdapter);
        }
    }

    /**
     * Runs once per finished scan. It hooks a one-shot layout listener that measures the threshold
     * and adds the scroll listener, then installs the expandable group adapter.
     */
    private void setupScrollListener() {
        if (null != trashRecyclerView) {
            // The heights are only known after layout, so the threshold is computed in the first
            // global layout callback, which then removes itself.
            trashRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (null != lyTopHead && null != tvChooseSize) {
                        // Example: a 600 px top head and a 60 px size label give a threshold of
                        // 540 px.
                        scrollThreshold = lyTopHead.getHeight() - tvChooseSize.getHeight();
                    }
                    trashRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            // A non-positive threshold, from unmeasured or oversized views, leaves
                            // both labels as they are.
                            if (scrollThreshold <= 0) {
                                return;
                            }
                            if (null != layoutManager) {
                                // While the header is the first visible item and has scrolled less
                                // than the threshold (for example 300 of 540 px), the inline label
                                // shows. The method returns before the floating label can be
                                // shown.
                                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                                    View child = layoutManager.findViewByPosition(0);
                                    if (null != child) {
                                        if (Math.abs(child.getTop()) < scrollThreshold) {
                                            // The visibility checks make repeated scroll events
                                            // cheap; the views are changed only on a crossing.
                                            if (null != mTvChooseSizeFloat && mTvChooseSizeFloat.getVisibility() != View.GONE) {
                                                mTvChooseSizeFloat.setVisibility(View.GONE);
                                                if (null != tvChooseSize) {
                                                    tvChooseSize.setVisibility(View.VISIBLE);
                                                }
                                            }
                                            return;
                                        }
                                    }
                                }

                                // Reached when the header is off screen or scrolled past the
                                // threshold, for example by 560 of 540 px. The floating label
                                // takes over and the inline one turns invisible, keeping its
                                // space.
                                if (null != mTvChooseSizeFloat && mTvChooseSizeFloat.getVisibility() != View.VISIBLE) {
                                    mTvChooseSizeFloat.setVisibility(View.VISIBLE);
                                    if (null != tvChooseSize) {
                                        tvChooseSize.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        }
                    });
                    // Removing the listener here keeps later layouts from adding another scroll
                    // listener.
                    trashRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
            // The adapter shares the presenter's group list, and checkbox changes are forwarded to
            // the presenter, which owns the selection state.
            expandAdapter = new TrashCleanExpandAdapter();
            List<TrashGroup> items = presenter.getGroups();
            expandAdapter.setItems(items);
            expandAdapter.setGroupCheckListener((position, checked, item) -> {
                onGroupChecked(position, checked, item);
            });
            expandAdapter.setChildCheckListener((gp, cp, checked, parent, child) -> {
                onChildChecked(gp, cp, checked, parent, child);
            });
            headerAdapter.setInnerAdapter(expandAdapter);
            // Every group starts expanded, so all children are visible when the list appears.
            expandAdapter.expandAll();
        }
    }

    private void onGroupChecked(int position, boolean checked, TrashGroup item) {
        presenter.onGroupSelectChanged(position, checked, item);
    }

    private void onChildChecked(int gp, int cp, boolean checked, TrashGroup parent, TrashChild child) {
        presenter.onChildSelectChanged(gp, cp, checked, parent, child);
    }

    @Override
    public void showEmptyState() {

    // Requests read and write external storage access; the result returns through
    // onPermissionsGranted.
    PermissionsHelper.requestPermissions(this, this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /**
     * Reports the storage grant when the first granted permission is a storage one, then restarts
     * the scan whatever the permission was.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
      if (null != presenter) {
            String per = perms.get(0);
            if (per.equals(Manifest.permission.READ_EXTERNAL_STORAGE) || per.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
              presenter.reportStoragePermission();
            }
            presenter.startScan();
        }
    }

    /**
     * Marks the cache category done: hides its spinner and shows its check.
     */
    @Override
    public void showScanLoading() {
        if (null != mScanCacheLoading) {
            mScanCacheLoading.setVisibility(View.GONE);
        }
        if (null != mScanCacheCompleted) {
            mScanCacheCompleted.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the uninstall-leftovers category done: spinner hidden, check shown.
     */
    @Override
    public void hideScanLoading() {
        if (null != mScanUninstallLoading) {
            mScanUninstallLoading.setVisibility(View.GONE);
        }
        if (null != mScanUninstallCompleted) {
            mScanUninstallCompleted.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the ad category done: spinner hidden, check shown.
     */
    @Override
    public void onScanFinish() {
        if (null != mScanAdLoading) {
            mScanAdLoading.setVisibility(View.GONE);
        }
        if (null != mScanAdCompleted) {
            mScanAdCompleted.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the apk category done: spinner hidden, check shown.
     */
    @Override
    public void onCleanFinish() {
        if (null != mScanApkLoading) {
            mScanApkLoading.setVisibility(View.GONE);
        }
        if (null != mScanApkCompleted) {
            mScanApkCompleted.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Logs the presenter's collection sizes, marks the RAM category done, and then hides the whole
     * RAM row.
     */
    @Override
    public void showCleanResult() {
        if (null != presenter && null != presenter.trashPaths) {
            L.log("trashlist >>  mFileList.size = "+presenter.trashPaths.size());
        }
        if (null != presenter && null != presenter.childFilesByType) {
            L.log("trashlist >> mSparseArray.size = "+presenter.childFilesByType.size());
        }
        if (null != mScanRamLoading) {
            mScanRamLoading.setVisibility(View.GONE);
        }
        if (null != mScanRamCompleted) {
            mScanRamCompleted.setVisibility(View.VISIBLE);
        }
        if (null != mItemRam) {
            mItemRam.setVisibility(View.GONE);
        }

    }

    /**
     * Called after a selection change. It restyles the button from the formatted total, updates
     * both size labels, and refreshes the changed group.
     */
    @Override
    public void updateScanItem(int position, int total, String totalString) {
        if (null != presenter && null != presenter.trashPaths) {
            L.log("trashlist >>  mFileList.size = "+presenter.trashPaths.size());
        }
        if (null != presenter && null != presenter.childFilesByType) {
            L.log("trashlist >> mSparseArray.size = "+presenter.childFilesByType.size());
        }
        // Only the exact string "0B" selects the disabled background; any other total uses the
        // active one.
        if (totalString.equals("0B")) {
            if (null != mLayoutFunc) {
                mLayoutFunc.setBackground(getResources().getDrawable(com.ikeepapps.android.novasecurity.R.drawable.bg_button_clean_disable));
            }
        } else {
            if (null != mLayoutFunc) {
                mLayoutFunc.setBackground(getResources().getDrawable(com.ikeepapps.android.novasecurity.R.drawable.bg_button_clean));
            }
        }
        if (null != funcButton) {
            // With total "12MB" the button reads " " + label + "12MB": a leading space and no
            // space before the total. The selected label is label + " 12MB".
            funcButton.setText(String.format(Locale.ENGLISH, "%s%s%s", " ", getString(R.string.JunkFiles_ResultButtonJunkFiles), totalString));
        }
        String selectedString = String.format(Locale.ENGLISH, "%s%s", getString(R.string.JunkFiles_ResultSelected), " " + totalString);
        if (null != tvChooseSize) {
            tvChooseSize.setText(selectedString);
        }

        if (null != mTvChooseSizeFloat) {
            mTvChooseSizeFloat.setText(selectedString);
        }

      // The group refresh is deferred to a later message on the calling thread's Looper rather
      // than run inside the current callback.
      new Handler().post(() -> updateAdapterGroup(position));
    }

    /**
     * Does nothing before setupScrollListener has created the adapter.
     */
    private void updateAdapterGroup(int position) {
        if (expandAdapter != null) {
            expandAdapter.notifyGroupChanged(position);
        }
    }

    /**
     * Back never reaches the default handling; handleBackPress decides whether to warn or finish,
     * and presses are ignored once finishing.
     */
    @Override
    public void onBackPressed() {
        if (!isFinishing()) {
            handleBackPress();
        }
    }

    /**
     * Every exit path here goes through finish(), so stopping the dots and releasing the presenter
     * happens once on leaving.
     */
    @Override
    public void finish() {
        super.finish();
        if (null != handler) {
            handler.removeCallbacks(dotsRunnable);
        }
      if (null != presenter) {
            presenter.release();
        }
    }

    /**
     * Clean state 1 and state 2 each show a confirmation dialog instead of leaving; any other
     * state finishes at once.
     */
    private void handleBackPress() {
        // 1: scanning in progress
        if (null != presenter && presenter.getCleanState() == 1) {
            if (!isFinishing()) {
                // The single callback, openSettingsAndRecord, only finishes the activity.
                CommonDialog dialog = new CommonDialog(getString(R.string.InterruptScanCheckContent),
                        getString(R.string.InterruptScan), this::openSettingsAndRecord, true);
                dialog.show(getSupportFragmentManager(), "");
            }
            return;
        }

        // 2: cleaning in progress
        if (null != presenter && presenter.getCleanState() == 2) {
            if (!isFinishing()) {
                // Two callbacks: cancelStoragePermission calls the presenter's onCleanClick, while
                // openSettings finishes the activity.
                CommonDialog dialog = new CommonDialog(getString(R.string.InterruptCleanCheckContent),
                        getString(R.string.WhatsAppCleaning_Result_ButtonCleaning), getString(R.string.InterruptClean),
                        this::cancelStoragePermission, this::openSettings, true);
                dialog.show(getSupportFragmentManager(), "");
            }
            return;
        }

        finish();
    }

    /**
     * Only finishes the activity; used as the scan-interrupt dialog action.
     */
    private void openSettingsAndRecord(View v) {
        finish();
    }

    private void openSettings(View v) {
        finish();
    }

    /**
     * Calls the same presenter action as the clean button.
     */
    private void cancelStoragePermission(View v) {
        presenter.onCleanClick();
    }

    /**
     * Error consumer that does nothing, so an error on the banner command stream ends that
     * subscription quietly.
     */
    private static void ignoreError(Throwable e) throws Exception {
    }

    /**
     * Gives contract users this activity as their host.
     */
    @Override
    public Activity getHostActivity() {
        return this;
    }
}
