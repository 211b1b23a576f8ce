/*
 * Shows a full-screen overlay window on top of a locked app and accepts a gesture pattern, a
 * numeric PIN or a fingerprint to release it. Construction prepares the window parameters, and
 * attachWindow posts a main-thread message that adds the view to the WindowManager. On attach,
 * stored preferences choose the unlock mode, portrait and landscape copies of the lock widgets and
 * toolbars are wired, the locked app's icon is looked up on an IO thread, and fingerprint
 * authentication may start with a keystore-backed AES cipher. Lock widgets report through
 * onUnlockResult: a success marks the app unlocked in the local table and removes the window, and
 * a cancel can take an intruder photo on a background thread. Detaching cancels fingerprint,
 * releases the camera, posts failure commands for a pending wifi or bluetooth action when no
 * unlock happened, and disposes the bus subscriptions.
 */
package com.cylerix.android.keepsafe.lock.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import butterknife.BindView;
import butterknife.OnClick;

import com.cylerix.android.keepsafe.lock.command.BluetoothDisableFailCommand;
import com.cylerix.android.keepsafe.lock.command.BluetoothEnableFailCommand;
import com.cylerix.android.keepsafe.lock.command.LoadAdUnlockCommand;
import com.cylerix.android.keepsafe.lock.command.RefreshAdCommand;
import com.cylerix.android.keepsafe.lock.command.RestartNoteServiceCommand;
import com.cylerix.android.keepsafe.lock.command.SuccessCommand;
import com.cylerix.android.keepsafe.lock.command.UnlockAdClickCommand;
import com.cylerix.android.keepsafe.lock.command.WifiDisableFailCommand;
import com.cylerix.android.keepsafe.lock.command.WifiEnableFailCommand;
import com.cylerix.android.keepsafe.lock.data.local.helper.LocalAppDaoHelper;
import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.cylerix.android.keepsafe.lock.data.model.SkipModel;
import com.cylerix.android.keepsafe.lock.data.model.TopAppInfo;
import com.cylerix.android.keepsafe.lock.dialog.MoreUnLockDialog;
import com.cylerix.android.keepsafe.lock.service.LockService;
import com.cylerix.android.keepsafe.lock.ui.LockCallBack;
import com.cylerix.android.keepsafe.lock.ui.UnLockPresenter;
import com.cylerix.android.keepsafe.lock.util.RxUtil;
import com.cylerix.android.keepsafe.lock.widget.FingerprintImageView;
import com.cylerix.android.keepsafe.lock.widget.GestureUnLockView;
import com.cylerix.android.keepsafe.lock.widget.NumberUnLockView;
import com.cylerix.android.keepsafe.lock.widget.WindowToast;
import com.cylerix.android.keepsafe.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.ui.base.BaseView;
import com.cylerix.android.keepsafe.util.ToastUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.common.UserHelper;
import com.skyunion.android.base.utils.BitmapUtil;
import com.skyunion.android.base.utils.CommonUtil;
import com.skyunion.android.base.utils.DeviceUtils;
import com.skyunion.android.base.utils.FacebookUtil;
import com.skyunion.android.base.utils.FileUtils;
import com.skyunion.android.base.utils.GlideUtils;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.LockUtil;
import com.skyunion.android.base.utils.PermissionsHelper;
import com.skyunion.android.base.utils.SPHelper;
import com.skyunion.android.skin.SkinManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Method;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Implements the more-menu, lock-widget and toolbar callback interfaces, so the more menu, both
 * number and gesture widgets and both toolbars all call back into this one view.
 */
public class UnlockView extends BaseView implements
        MoreUnLockDialog.UnlockMoreMenuView.UnlockMoreMenuListener,
        LockCallBack, UnlockToolbar.ToolbarCallback {

    private static String cachedTag = "";
    /**
     * Static, so these flags outlive any one instance; handlePendingUnlock reads them on the next
     * attach and clears each one it acts on.
     */
    public static boolean pendingShowPretend;
    public static boolean pendingUnlock;

    /**
     * Built once in initWindow and reused for every addView, so showing the same instance again
     * keeps the window type chosen at construction.
     */
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    /**
     * Snapshot of LockService.screenOrientation taken at construction, while isLandscape reads the
     * live static value each time it is called.
     */
    private String screenOrientation;
    /**
     * Non-null while the more menu's content view is a child of this view; onMoreMenuClick ignores
     * further clicks until the dismiss listener sets it back to null.
     */
    private MoreUnLockDialog.UnlockMoreMenuView moreMenuView;

    /**
     * Window setup runs in the constructor so the window manager and layout params exist before
     * attachWindow posts the message that adds this view.
     */
    public UnlockView(Context context) {
        super(context);
        initWindow();
    }

    /**
     * Both toolbars are updated, not only the visible one, so the menu state matches when the
     * orientation layout switches.
     */
    @Override
    public void onTrailToggle(boolean tipEnabled) {
        portraitToolbar.updateMenuForCallback(tipEnabled);
        landscapeToolbar.updateMenuForCallback(tipEnabled);
        reportHideTrailEvent("AppLock", tipEnabled);
    }

    /**
     * Only the toolbars and the report react here; the actual mode switch goes through
     * onMenuToggled and switchUnlockMode.
     */
    @Override
    public void onSwitchUnlockMode(boolean isFinger, boolean isGesture) {
        portraitToolbar.refreshToolbar(isFinger);
        landscapeToolbar.refreshToolbar(isFinger);
        reportUnlockEvent("AppLock", isFinger, isGesture);
    }

    @Override
    public void onThemeClick() {
        reportEvent("ApplockUnlockThemeIconClick");
        openThemeSettings();
    }

    /**
     * Removal is delayed by 473 ms through View.postDelayed; the boolean from closeDelayed is not
     * used.
     */
    @Override
    public void onAdIconClick() {
        closeDelayed(473);
    }

    /**
     * One toolbar is bound to the portrait layout and one to the landscape layout in
     * setupLockViews; callbacks from either are handled by the same methods here.
     */
    private UnlockToolbar portraitToolbar = new UnlockToolbar(this);
    private UnlockToolbar landscapeToolbar = new UnlockToolbar(this);

    /**
     * Bound to the main looper, so addView and removal run on the UI thread whichever thread sends
     * the message. Message 1000 adds this view with layoutParams and message 2000 closes it; other
     * codes are ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            L.log("收到handle消息 ： " + msg.what);
            try {
                switch (msg.what) {
                    case 1000:
                        //加入到窗口
                        windowManager.addView(UnlockView.this, layoutParams);
                        break;

                    case 2000:
                        //关闭锁屏界面
                        closeUnlockView();
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // When adding the view throws, isShowing is reset so the next attachWindow call
                // posts another add instead of being ignored as already showing.
                if (msg.what == 1000) {
                    isShowing = false;
                }
            }
        }
    };
    /**
     * 入侵者拍照对焦回调
     */
    private Camera.AutoFocusCallback autoFocusCallback = UnlockView::onAutoFocus;
    // The step this view shows is the update tip (text_update_tip); it is none of the permission guides.
    private SkipModel skipModel = new SkipModel("update_tip");
    /**
     * Preference key under which the request dialog's confirm and cancel buttons store true or
     * false in click.
     */
    private String requestKey;
    /**
     * Receives the picture bytes from takePicture in capturePhoto and passes them to
     * onPictureTaken for saving.
     */
    private Camera.PictureCallback pictureCallback = this::onPictureTaken;
    Camera.ShutterCallback shutterCallback = UnlockView::onShutterCallback;

    /**
     * Presenter and window manager are created only if absent, and layoutParams only on first
     * call, so the window type fixed here stays for the life of the instance.
     */
    private void initWindow() {
        if (presenter == null) {
            presenter = new UnLockPresenter(BaseApp.getInstance().getContext(), null);
        }
        screenOrientation = LockService.screenOrientation;
        toast = new WindowToast(getContext());
        if (windowManager == null) {
            windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        }
        // The window type is computed before the params because it is passed to the LayoutParams
        // constructor and cannot be chosen later by this code.
        final int windowType = getWindowType();
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    windowType, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSPARENT);
        }
        layoutParams.gravity = Gravity.CENTER;
        // Immersive sticky with hidden navigation keeps the navigation bar off the overlay; a
        // swipe shows it only briefly.
        layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        registerReceivers();
        // A RestartNoteServiceCommand is posted on the bus each time an instance is built.
        RxBus.getInstance().post(new RestartNoteServiceCommand());
        registerRxEvents();
    }

    /**
     * Any earlier composite is disposed first, so calling this from both initWindow and
     * onAttachedToWindow never leaves two live subscriptions to the same command.
     */
    private void registerRxEvents() {
        if (rxEvents != null) {
            rxEvents.dispose();
        }
        rxEvents = new CompositeDisposable();
        rxEvents.add(RxBus.getInstance().toObservable(UnlockAdClickCommand.class).subscribe(this::onUnlockAdClick, UnlockView::onUnlockAdError));
        rxEvents.add(RxBus.getInstance().toObservable(RefreshAdCommand.class).subscribe(this::onRefreshAd, UnlockView::onRefreshAdError));
    }

    /**
     * Closes the window 673 ms after an ad click command arrives, through the main-thread handler.
     */
    private void onUnlockAdClick(UnlockAdClickCommand command) throws Exception {
        L.log("UnlockAdClickCommand");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeUnlockView();
            }
        }, 673);
    }

    /**
     * Static because it uses no instance state; both error consumers only log the throwable's
     * text.
     */
    private static void onUnlockAdError(Throwable throwable) throws Exception {
        L.log("UnlockAdClickCommand error >>> " + throwable.toString());
    }

    /**
     * Marks that an ad refresh arrived before calling refreshAdState, so that method can see the
     * flag.
     */
    private void onRefreshAd(RefreshAdCommand command) throws Exception {
        adRefreshed = true;
        refreshAdState();
    }

    private static void onRefreshAdError(Throwable throwable) throws Exception {
        L.log("UnlockAdClickCommand error >>> " + throwable.toString());
    }

    private void registerReceivers() {
    }

    /**
     * Does nothing until the view is attached. The landscape branch shows the landscape layout and
     * resets its widgets; the portrait branch shows the guide and, for VIP users, hides the VIP
     * icon and both ad areas, while for others the VIP icon shows only if vipVisible and the
     * banner only if adViewEnabled.
     */
    public void refreshLayout() {
        if (isAttachedToWindow()) {
            if (isLandscape()) {
                mPortraitLayout.setVisibility(View.GONE);
                mLandscapeLayout.setVisibility(View.VISIBLE);
                // On the first attach these landscape fields are still null, because
                // setupLockViews runs after refreshLayout in onAttachedToWindow, so this branch
                // ends here after switching layouts.
                if (numberUnlockView == null) {
                    return;
                }
                numberUnlockView.setClickable(true);
                numberUnlockView.reset();
                if (gestureUnlockView == null) {
                    return;
                }
                gestureUnlockView.setClickable(true);
                gestureUnlockView.clearAll();
                mLayoutGuide.setVisibility(View.GONE);
                if (vipVisible) {
                    imgVip.setVisibility(View.GONE);
                }
            } else {
                mPortraitLayout.setVisibility(View.VISIBLE);
                mLandscapeLayout.setVisibility(View.GONE);
                mLayoutGuide.setVisibility(View.VISIBLE);
                if (UserHelper.isVip()) {
                    imgVip.setVisibility(View.GONE);
                    setLlAdVisibility(false);
                    setAdViewVisibility(false);
                } else {
                    if (vipVisible) {
                        imgVip.setVisibility(View.VISIBLE);
                    }
                    if (adViewEnabled) {
                        setAdViewVisibility(true);
                    }
                }
            }
        }
    }

    private static int sessionCounter;
    /**
     * Set true in showUnlockOk and reset to false in trackOpen on each attach;
     * onDetachedFromWindow reads it to decide whether to post failure commands.
     */
    private boolean unlockSucceeded = false;

    /**
     * Set by attachWindow on the caller's thread and cleared on the main thread; volatile makes
     * each change visible across those threads.
     */
    private volatile boolean isShowing = false;
    /**
     * Created lazily in trackOpen; loadAppIcon and onUnlockSuccess use it, so trackOpen must run
     * before them in onAttachedToWindow.
     */
    LocalAppDaoHelper appDao;

    @Override
    protected int getLayoutId() {
        return com.ikeepapps.android.novasecurity.R.layout.view_float_unlock_layout;
    }

    /**
     * Delegates to the static overload with this view's banner widgets and event names; showing
     * the banner also hides the other ad layout so only one ad area is visible.
     */
    private void setAdViewVisibility(boolean isVisible) {
        setAdViewVisibility(getContext(), isVisible,
                adView,
                mIvAdViewClosed,
                mTvAdViewClosed,
                mVAdViewClosed,
                "ApplockUnlockBannerAdsCloseShow",
                "ApplockUnlockBannerAdsCloseTextShow");
        if (isVisible) {
            setLlAdVisibility(false);
        }
    }

    public static void setAdViewVisibility(Context context, boolean isVisible, View adView,
                                           View mIvAdViewClosed, View mTvAdViewClosed, View mVAdViewClosed,
                                           String sp1, String sp2) {
    }

    private void setLlAdVisibility(boolean isVisible) {
    }

    /**
     * Order matters: bus subscriptions are re-registered because detach disposed them, flags are
     * reset before layout, fingerprint is set up before setupLockViews reads isFingerprintOpen,
     * and trackOpen creates appDao before loadAppIcon queries it.
     */
    @Override
    @RequiresApi
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerRxEvents();
        adViewEnabled = false;
        resetFlags();
        loadAds();
        L.log("topAppPkgName UnlockView onAttachedToWindow");
        refreshLayout();
        initPresenter();
        handlePendingUnlock();
        // shouldUseFingerprint both decides and, when fingerprint is enabled, starts
        // authentication; its result lands in adViewReady, which isFingerprintOpen requires.
        if (initFingerprintOnAttach) {
            adViewReady = shouldUseFingerprint();
            setupSurfaceView();
        }
        setupLockViews();
        L.log("isOpenFingerprint onAttachedToWindow");
        refreshAdState();
        trackOpen();
        loadAppIcon();
        setupPretendButtons();
        // The event name carries the stored skin name, "default" when none was saved.
        reportEvent("UnlockThemeUse-" + SPHelper.getInstance().getString("current_skin", "default"));
    }

    private void refreshAdState() {
    }

    /**
     * A second call while isShowing is already true is ignored, so one instance is never asked to
     * add itself twice through this path.
     */
    public void attachWindow() {
        if (!isShowing) {
            isShowing = true;
            handler.obtainMessage(1000).sendToTarget();
        }
    }

    /**
     * Defaults to true and is replaced on each attach by shouldUseFingerprint's result; despite
     * its name it only gates isFingerprintOpen.
     */
    private boolean adViewReady = true;

    private void initPresenter() {
    }

    /**
     * topAppInfo is copied to a local so a later setDataNull cannot affect the pending lookup, and
     * the three icons are cleared first so the previous app's icon is not shown while the lookup
     * runs.
     */
    private void loadAppIcon() {
        TopAppInfo app = topAppInfo;
        if (app == null) {
            return;
        }
        if (appIcon != null) {
            appIcon.setImageDrawable(null);
        }
        if (appIcon2 != null) {
            appIcon2.setImageDrawable(null);
        }
        if (landscapeAppIcon != null) {
            landscapeAppIcon.setImageDrawable(null);
        }
        // The database lookup runs on an IO thread and the icons are applied on the main thread; a
        // non-LocalApp result is passed on as null.
        Single.create(emitter -> queryAppIcon(app, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(localApp -> applyAppIcon(app, localApp instanceof LocalApp ? (LocalApp) localApp : null), RxUtil.errorConsumer);
    }

    /**
     * Emits the stored LocalApp when found and otherwise the TopAppInfo itself, because a Single
     * cannot emit null; applyAppIcon treats the latter as no stored entry.
     */
    private void queryAppIcon(TopAppInfo app, SingleEmitter emitter) throws Exception {
        LocalApp localApp = appDao.findByPackageName(app.packageName);
        emitter.onSuccess(localApp != null ? localApp : app);
    }

    /**
     * Stored name and icon override the ones in app. Two special package names get built-in
     * drawables on all three icons; any other package has its appIcon loaded with Glide into the
     * two portrait icons and the landscape icon.
     */
    private void applyAppIcon(TopAppInfo app, LocalApp localApp) throws Exception {
        if (app == null) {
            return;
        }
        if (localApp != null) {
            app.appName = localApp.getAppName();
            app.appIcon = localApp.getAppIcon();
        }
        if ("com.android.answering".equals(app.packageName)) {
            appIcon.setImageResource(com.ikeepapps.android.novasecurity.R.drawable.ic_incomingcall);
            appIcon2.setImageResource(com.ikeepapps.android.novasecurity.R.drawable.ic_incomingcall);
        } else if ("pkgname_recent_app".equals(app.packageName)) {
            appIcon.setImageResource(com.ikeepapps.android.novasecurity.R.drawable.ic_multitask);
            appIcon2.setImageResource(com.ikeepapps.android.novasecurity.R.drawable.ic_multitask);
        } else {
            GlideUtils.loadImage(getContext(), app.appIcon, appIcon);
            GlideUtils.loadImage(getContext(), app.appIcon, appIcon2);
        }
        if ("com.android.answering".equals(app.packageName)) {
            landscapeAppIcon.setImageResource(com.ikeepapps.android.novasecurity.R.drawable.ic_incomingcall);
        } else if ("pkgname_recent_app".equals(app.packageName)) {
            landscapeAppIcon.setImageResource(com.ikeepapps.android.novasecurity.R.drawable.ic_multitask);
        } else {
            GlideUtils.loadImage(getContext(), app.appIcon, landscapeAppIcon);
        }
    }

    /**
     * Consumes the static flags once: with pendingShowPretend the ad panel is hidden and that flag
     * cleared, otherwise dismissKeyboard runs; pendingUnlock is cleared in both cases.
     */
    private void handlePendingUnlock() {
        if (pendingUnlock) {
            if (pendingShowPretend) {
                hideAdPanel();
                pendingShowPretend = false;
            } else {
                dismissKeyboard();
            }
            pendingUnlock = false;
        }
    }

    public void hideAdPanel() {
    }

    private void dismissKeyboard() {
    }

    /**
     * imgVip must already be bound, which holds because this runs after super.onAttachedToWindow.
     */
    private void resetFlags() {
        vipVisible = false;
        adRefreshed = false;
        imgVip.setVisibility(View.GONE);
    }

    /**
     * Only the exact string "landscape" counts as landscape; any other value selects the portrait
     * path.
     */
    private static boolean isLandscape() {
        return LockService.screenOrientation.equals("landscape");
    }

    private static boolean initFingerprintOnAttach = true;
    private boolean fingerprintStopped;
    private WindowToast toast;

    private static void reportEvent(String eventId) {
        UpEventUtil.reportEvent(eventId);
    }

    /**
     * Reports open events, resets unlockSucceeded so each attach starts a fresh session, and
     * creates appDao on first use.
     */
    protected void trackOpen() {
        if (CommonUtil.shouldReport()) {
            reportEvent("ApplockUnlock");
        }
        FirebaseAnalytics.getInstance(getContext()).logEvent("app_open", (Bundle) null);
        FacebookUtil.logEvent("fb_mobile_activate_app");
        unlockSucceeded = false;
        if (appDao == null) {
            appDao = new LocalAppDaoHelper(getContext());
        }
    }

    /**
     * 是否是手势解锁
     */
    @Override
    public boolean isGesturePath() {
        // Any lockModel other than 5, including the 6 that onUnlockResult sets for number mode,
        // selects the PIN path.
        return lockModel == 5;
    }

    /**
     * 是否开启指纹识别
     */
    public boolean isFingerprintOpen() {
        // All three must hold: the attach-time result in adViewReady, available hardware, and the
        // stored fingerprint switch.
        return adViewReady &&
                DeviceUtils.isFingerprintAvailable()
                && SPHelper.getInstance().getBoolean("switch_fingerprint_status", false);
    }

    /**
     * View.postDelayed returns false when the runnable could not be queued; callers here ignore
     * that result.
     */
    private boolean closeDelayed(int milliseconds) {
        return postDelayed(this::closeUnlockView, milliseconds);
    }

    /**
     * Stores the current mode so the next attach opens in it, marks the package unlocked, and for
     * the two special packages sets the matching LockService suspend flag and stamps leftTime with
     * the current time before closing.
     */
    private void onUnlockSuccess(boolean fingerprintUnlock) {
        SPHelper.getInstance().putInt("current_lock_model_key", lockModel);
        showUnlockToast();
        if (topAppInfo != null && !TextUtils.isEmpty(topAppInfo.getPackageName())) {
            L.log("topApp.getPackageName() : " + topAppInfo.getPackageName());
            appDao.setUnLockByPkg(topAppInfo.getPackageName(), true);
            if ("com.android.answering".equals(topAppInfo.packageName)) {
                LockService.callLockSuspended = true;
                LocalApp callApp = appDao.findByPackageName("com.android.answering");
                if (callApp != null) {
                    callApp.setLeftTime(System.currentTimeMillis());
                    appDao.updateApp(callApp);
                }
            }
            if ("pkgname_recent_app".equals(topAppInfo.packageName)) {
                LockService.recentAppsLockSuspended = true;

                LocalApp callApp = appDao.findByPackageName("pkgname_recent_app");
                if (callApp != null) {
                    callApp.setLeftTime(System.currentTimeMillis());
                    appDao.updateApp(callApp);
                }
            }
        }

        // topAppInfo must be cleared before closeUnlockView: with it null, isIncomingCallApp is
        // false, so the incoming-call case is removed too instead of hitting the early return.
        setDataNull();
        closeUnlockView();

    }

    /**
     * Shown at most once: the flag defaults to true and is set false after the first unlock.
     * lock_property 1 to 4 picks the message; any other value shows nothing but still clears the
     * flag.
     */
    private void showUnlockToast() {
        if (SPHelper.getInstance().getBoolean("unlock_type_toast", true)) {
            switch (SPHelper.getInstance().getInt("lock_property", 1)) {
                case 1:
                    ToastUtils.showToast(com.android.skyunion.bonus.R.string.unlock_app_off_toast);
                    break;
                case 2:
                    ToastUtils.showToast(com.android.skyunion.bonus.R.string.unlock_screen_off_toast);
                    break;
                case 3:
                    ToastUtils.showToast(com.android.skyunion.bonus.R.string.unlock_app_off_half_minut_toast);
                    break;
                case 4:
                    ToastUtils.showToast(com.android.skyunion.bonus.R.string.unlock_app_off_one_minut_toast);
                    break;
                default:
                    break;
            }
            SPHelper.getInstance().putBoolean("unlock_type_toast", false);
        }
    }

    /**
     * 关闭锁屏界面
     */
    public boolean closeUnlockView() {
        // Tip text and fingerprint tip are reset before removal so a reused instance opens with
        // the default prompt.
        resetTipColor();
        resetFingerprintTip();
        // The incoming-call screen is never removed here; callers get false and the window stays.
        if (isIncomingCallApp()) {
            return false;
        }
        if (windowManager != null) {
            L.log("closeUnLockView");
            resetErrorTips();
            boolean hasAd = adViewEnabled;
            // The ad-load command is posted before removal, whether or not removal then succeeds.
            RxBus.getInstance().post(new LoadAdUnlockCommand());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // On KitKat and later removal happens only if attached; true is returned even when
                // removeViewImmediate threw, and false when the view was not attached.
                if (isAttachedToWindow()) {
                    try {
                        windowManager.removeViewImmediate(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            } else {
                // Before KitKat the parent check stands in for isAttachedToWindow; true means no
                // exception was thrown, even if there was no parent to remove from.
                try {
                    if (getParent() != null) {
                        windowManager.removeViewImmediate(this);
                    }
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Restores the normal tip color and the prompt matching the current mode, pattern or PIN.
     */
    private void resetTipColor() {
        textTip.setTextColor(getColor(com.ikeepapps.android.novasecurity.R.color.unlock_tip_text_color));
        if (isGesturePath()) {
            textTip.setText(getContext().getString(com.android.skyunion.bonus.R.string.unlock_gesture_tip));
        } else {
            textTip.setText(getContext().getString(com.android.skyunion.bonus.R.string.unlock_enter_psw));
        }
    }

    /**
     * Only acts once the portrait fingerprint view has been inflated, since initFingerprintViews
     * sets fingerprintTip and fingerprintImage together.
     */
    private void resetFingerprintTip() {
        if (fingerprintTip != null) {
            fingerprintImage.setPressed(false);
            fingerprintTip.setTextColor(getColor(com.skyunion.android.base.R.color.gesture_unlock_line));
            fingerprintTip.setText(com.android.skyunion.bonus.R.string.tip_fingerprint_unlock);
        }
    }

    /**
     * Clears any drawn pattern and typed PIN in the portrait widgets, so the next showing starts
     * empty.
     */
    private void resetErrorTips() {
        if (textTip != null) {
            textTip.setTextColor(getColor(com.ikeepapps.android.novasecurity.R.color.unlock_tip_text_color));
        }
        if (unlockTip != null) {
            unlockTip.setTextColor(getColor(com.ikeepapps.android.novasecurity.R.color.unlock_tip_text_color));
        }
        mGestureUnLockView.clearAll();
        mNumberUnLockView.reset();
    }

    /**
     * The home screen is started first and removal follows 200 ms later through message 2000, so
     * the overlay stays up while the locked app leaves the foreground; nothing happens when
     * detached or for the incoming-call screen.
     */
    public void scheduleClose() {
        if (isIncomingCallApp()) {
            return;
        }
        if (getParent() != null && handler != null) {
            LockUtil.goHome(getContext());
            handler.sendEmptyMessageDelayed(2000, 200);
        }
    }

    TopAppInfo topAppInfo;

    public void setLockAppInfo(TopAppInfo topAppInfo) {
        this.topAppInfo = topAppInfo;
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int keyCode = event.getKeyCode();
        // Back is consumed on both down and up but acts only on up, so one press closes once;
        // other keys return false without calling super, so they are not dispatched to child
        // views.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                scheduleClose();
            }
            return true;
        }
        return false;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public String getScreenOrientation() {
        return screenOrientation;
    }

    /**
     * Returns null when no locked app has been set or after setDataNull.
     */
    public String getPkgName() {
        if (topAppInfo != null) {
            return topAppInfo.packageName;
        }
        return null;
    }

    public void setDataNull() {
        if (topAppInfo != null) {
            topAppInfo = null;
        }
    }

    /**
     * Compares against a fixed package string that onUnlockSuccess and applyAppIcon also treat
     * specially.
     */
    public boolean isIncomingCallApp() {
        return topAppInfo != null && "com.android.answering".equals(topAppInfo.packageName);
    }

    public boolean isRecentApp() {
        return topAppInfo != null && "pkgname_recent_app".equals(topAppInfo.packageName);
    }

    /**
     * Fills the cover text with the app name when known. A tap on the cover or its button sends
     * the user home and closes; a long press on the button hides only the cover, revealing the
     * lock widgets.
     */
    private void setupPretendButtons() {
        if (topAppInfo != null) {
            L.log("pretend unlockView app >>> " + topAppInfo.appName);
            pretendContent.setText(getResources().getString(com.android.skyunion.bonus.R.string.pretend_content, topAppInfo.appName));
        }
        lyPretend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                L.log("topAppPkgName UnlockView click lyPretend");
                reportEvent("CoverPageClick");
                scheduleClose();
            }
        });
        btnPretend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                L.log("topAppPkgName UnlockView click btnPretend");
                reportEvent("CoverPageClick");
                scheduleClose();
            }
        });
        btnPretend.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                reportEvent("CoverPagePressClick");
                lyPretend.setVisibility(GONE);
                // Returning true consumes the long press, so no click follows it and the window is
                // not closed.
                return true;
            }
        });
    }

    @Override
    public void onMenuToggled(boolean useFingerprint) {
        switchUnlockMode(useFingerprint);
    }

    boolean fingerprintShown;

    /**
     * Only one menu is shown at a time; its content view is added as a child of this view and is
     * removed again by the dismiss listener.
     */
    @Override
    public void onMoreMenuClick(int unlockStatus) {
        if (moreMenuView == null) {
            moreMenuView = new MoreUnLockDialog.UnlockMoreMenuView();
            View contentView = moreMenuView.createView(LayoutInflater.from(getContext()), UnlockView.this, false);
            moreMenuView.bindUnlockStatus(unlockStatus);
            addView(contentView);
            moreMenuView.setListener(UnlockView.this);
            moreMenuView.setDismissListener(dialog -> onMoreMenuDismiss(contentView, dialog));
        }
    }

    private void onMoreMenuDismiss(View contentView, DialogInterface dialog) {
        removeView(contentView);
        moreMenuView = null;
    }


    /**
     * Switching to fingerprint is refused when isFingerprintOpen is false, and the current mode
     * stays. Switching back to fingerprint starts a new authentication when the previous one was
     * cancelled.
     */
    private void switchUnlockMode(boolean useFingerprint) {
        if (useFingerprint) {
            if (!isFingerprintOpen()) {
                return;
            }
            // A null signal means no authentication is running, either because none started or
            // because cancelFingerprint cleared it, so a new cipher is built and authentication
            // restarted.
            if (cancelSignal == null) {
                initFingerprintCipher();
            }
            resetFingerprintTip();
        } else {
            resetTipColor();
            cancelFingerprint();
        }

        fingerprintShown = useFingerprint;
        // Icon events are reported only when leaving fingerprint, with the pattern or PIN pair
        // chosen by the current mode.
        if (!useFingerprint) {
            if (isGesturePath()) {
                reportEvent("ApplockUnlockGestureIconClick");
                reportEvent("ApplockUnlockGestureIconShow");
            } else {
                reportEvent("ApplockUnlockNumIconShow");
                reportEvent("ApplockUnlockNumIconClick");
            }
        }

        // Switches the widgets of whichever orientation layout is currently shown.
        if (isLandscape()) {
            updateVisibility(useFingerprint, fingerprintPanel, gestureUnlockView, numberUnlockView, unlockTip);
        } else {
            updateVisibility(useFingerprint, fingerprintView, mGestureUnLockView, mNumberUnLockView, textTip);
        }
    }

    /**
     * The fingerprint view takes one visibility and the tip plus the current mode's widget take
     * the other; the inactive mode's widget is left as it is. For example, fingerprint on in
     * gesture mode makes the fingerprint view VISIBLE and the gesture view and tip GONE, and
     * leaves the number view untouched.
     */
    private void updateVisibility(boolean useFingerprint, View fingerprintView, View gestureView, View numberView, View tipView) {
        int fpVisible = useFingerprint ? View.VISIBLE : View.GONE;
        int otherVisible = useFingerprint ? View.GONE : View.VISIBLE;
        boolean isGesture = isGesturePath();
        if (fingerprintView != null) {
            fingerprintView.setVisibility(fpVisible);
        }
        if (isGesture) {
            if (gestureView != null) {
                gestureView.setVisibility(otherVisible);
            }
        } else {
            if (numberView != null) {
                numberView.setVisibility(otherVisible);
            }
        }
        if (tipView != null) {
            tipView.setVisibility(otherVisible);
        }
    }

    /**
     * Calls CommonUtil.openMarket with this app's own package name, then closes the window 300 ms
     * later.
     */
    private void onUpdateTipClick(View view) {
        reportEvent("UnlockPageUpadteClick");
        CommonUtil.openMarket(getContext(), getContext().getPackageName());
        closeDelayed(300);
    }


    /**
     * 布局
     */
    NumberUnLockView numberUnlockView;
    GestureUnLockView gestureUnlockView;
    TextView unlockTip;

    /**
     * Portrait fingerprint view, inflated from its stub only when fingerprint is first needed;
     * fingerprintPanel is the landscape counterpart, inflated in initNumberGestureViews on every
     * first setup.
     */
    View fingerprintView;
    View fingerprintPanel;
    ViewStub fingerprintViewStub;
    ImageView landscapeAppIcon;
    @BindView(com.cylerix.android.keepsafe.R.id.fingerprint_unlock_view)
    ViewStub mFingerprintViewStub;
    @BindView(com.cylerix.android.keepsafe.R.id.gesture_unlockview)
    GestureUnLockView mGestureUnLockView;
    @BindView(com.cylerix.android.keepsafe.R.id.number_unlockview)
    NumberUnLockView mNumberUnLockView;
    @BindView(com.cylerix.android.keepsafe.R.id.landscape_layout)
    View mLandscapeLayout;
    @BindView(com.cylerix.android.keepsafe.R.id.layout_guide)
    View mLayoutGuide;
    @BindView(com.cylerix.android.keepsafe.R.id.portrait_layout)
    View mPortraitLayout;
    @BindView(com.cylerix.android.keepsafe.R.id.unlock_layout)
    RelativeLayout mUnLockLayout;
    TextView updateTip;
    @BindView(com.cylerix.android.keepsafe.R.id.dialog_request)
    RelativeLayout dialogRequest;
    @BindView(com.cylerix.android.keepsafe.R.id.dialog_content)
    TextView dialogContent;
    @BindView(com.cylerix.android.keepsafe.R.id.surface_view)
    SurfaceView mSurfaceView;
    @BindView(com.cylerix.android.keepsafe.R.id.text_tip)
    TextView textTip;
    @BindView(com.cylerix.android.keepsafe.R.id.img_vip)
    ImageView imgVip;
    @BindView(com.cylerix.android.keepsafe.R.id.text_update_tip)
    TextView textUpdateTip;
    @BindView(com.cylerix.android.keepsafe.R.id.v_adView_closed)
    View mVAdViewClosed;
    @BindView(com.cylerix.android.keepsafe.R.id.tv_adView_closed)
    TextView mTvAdViewClosed;
    @BindView(com.cylerix.android.keepsafe.R.id.iv_adView_closed)
    ImageView mIvAdViewClosed;

    @BindView(com.cylerix.android.keepsafe.R.id.ly_ad)
    RelativeLayout lyAd;
    @BindView(com.cylerix.android.keepsafe.R.id.iv_unlock_ad_closed)
    ImageView mIvUnlockAdClosed;
    @BindView(com.cylerix.android.keepsafe.R.id.tv_unlock_ad_closed)
    TextView mTvUnlockAdClosed;
    @BindView(com.cylerix.android.keepsafe.R.id.ad_view)
    FrameLayout adView;

    @BindView(com.cylerix.android.keepsafe.R.id.app_icon)
    ImageView appIcon;
    @BindView(com.cylerix.android.keepsafe.R.id.app_icon2)
    ImageView appIcon2;
    @BindView(com.cylerix.android.keepsafe.R.id.btn_pretend)
    TextView btnPretend;
    @BindView(com.cylerix.android.keepsafe.R.id.ly_pretend)
    RelativeLayout lyPretend;
    @BindView(com.cylerix.android.keepsafe.R.id.pretend_content)
    TextView pretendContent;
    /**
     * The authentication callbacks update only the portrait fingerprintTip and fingerprintImage;
     * the panel pair for landscape is found but not driven by them.
     */
    TextView fingerprintTip;
    TextView panelFingerprintTip;
    FingerprintImageView fingerprintImage;
    FingerprintImageView panelFingerprintImage;

    /**
     * Created in initWindow when absent; onPictureTaken uses it to write intruder photo bytes to a
     * file.
     */
    UnLockPresenter presenter;
    /**
     * 入侵者拍照用到的surfaceHolder
     */
    SurfaceHolder surfaceHolder;
    /**
     * 入侵者拍照用的相机类
     */
    Camera camera;
    Animation shakeAnimation;
    /**
     * Set in initFingerprintCipher before authentication starts; startFingerprintAuth returns
     * early while it is null.
     */
    private FingerprintManagerCompat fingerprintManager;
    /**
     * Non-null from startFingerprintAuth until cancelFingerprint clears it; switchUnlockMode uses
     * null to decide whether to start a new authentication.
     */
    private CancellationSignal cancelSignal;
    private boolean adViewEnabled;
    /**
     * 5 selects gesture and 6 selects number, as set by onUnlockResult and read from
     * current_lock_model_key with 5 as default.
     */
    private int lockModel;
    private boolean vipVisible;
    /**
     * Compared against wifi and bluetooth action names: showUnlockOk posts SuccessCommand for
     * them, and onDetachedFromWindow posts the matching failure command when no unlock happened.
     */
    private String pendingAction;
    private boolean autoLaunchGranted;
    private boolean lockScreenDisplayGranted;
    private boolean adRefreshed;

    /**
     * Colors resolve through SkinManager, so tip colors follow the current skin.
     */
    private int getColor(int colorId) {
        return SkinManager.getInstance().getColor(colorId);
    }

    @RequiresApi
    private void startFingerprintAuth(Cipher cipher) {

        // The preference and hardware are checked again here, so a call that follows cipher setup
        // still starts nothing when either is off.
        if (!SPHelper.getInstance().getBoolean("switch_fingerprint_status", false) || !DeviceUtils.isFingerprintAvailable()) {
            return;
        }
        if (fingerprintManager == null || cipher == null) {
            return;
        }
        fingerprintStopped = false;
        // A fresh signal per authentication, so cancelFingerprint stops only the attempt started
        // here.
        cancelSignal = new CancellationSignal();

        fingerprintManager.authenticate(new FingerprintManagerCompat.CryptoObject(cipher), 0, cancelSignal, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Errors after a deliberate cancel, flagged by fingerprintStopped, are ignored, as
                // is every error code except 7; only that code shows the red failure tip asking
                // for the pattern or the PIN.
                if (fingerprintStopped || errorCode != 7) {
                    return;
                }
                fingerprintImage.setPressed(true);
                fingerprintTip.setTextColor(getColor(com.skyunion.android.base.R.color.fingerprint_err));
                if (isGesturePath()) {
                    fingerprintTip.setText(com.android.skyunion.bonus.R.string.tip_fingerprint_unlock_failed_pattern);
                } else {
                    fingerprintTip.setText(com.android.skyunion.bonus.R.string.tip_fingerprint_unlock_failed_pin);
                }
            }

            @Override
            public void onAuthenticationHelp(int errorCode, CharSequence errString) {
                super.onAuthenticationHelp(errorCode, errString);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                reportEvent("Unlockfingerprint");
                fingerprintTip.setTextColor(getColor(com.skyunion.android.base.R.color.gesture_unlock_line));
                fingerprintTip.setText(com.android.skyunion.bonus.R.string.authentication_succeeded);
                // Unlocking waits for the success animation; onSuccessAnimationEnd then calls
                // onUnlockSuccess, which records the unlock and closes the window.
                if (fingerprintImage != null) {
                    L.log("onAuthenticationSucceeded fingerprintImage != null");
                    fingerprintImage.setSelected(true);
                    fingerprintImage.playAnimation(this::onSuccessAnimationEnd);
                }
            }

            private void onSuccessAnimationEnd() {
                L.log("onAuthenticationSucceeded unLockSuccess");
                onUnlockSuccess(true);
            }

            // A non-matching finger only shows a window toast; the same authentication stays
            // active for another try.
            @Override
            public void onAuthenticationFailed() {
                toast.show(getContext().getResources().getString(com.android.skyunion.bonus.R.string.authentication_failed));
            }
        }, null);
    }

    /**
     * Skipped when the fingerprint preference is off or nothing is running. fingerprintStopped is
     * set so that the error callback the cancellation produces does not show the failure tip.
     */
    private void cancelFingerprint() {
        if (!SPHelper.getInstance().getBoolean("switch_fingerprint_status", false)) {
            return;
        }
        if (cancelSignal == null) {
            return;
        }
        cancelSignal.cancel();
        cancelSignal = null;
        fingerprintStopped = true;
    }

    /**
     * Reads the stored mode, shows the pretend cover when set up, shows the widget for the mode,
     * lets fingerprint hide both widgets and the tip when open, then sets up both toolbars and the
     * landscape copies.
     */
    private void setupLockViews() {
        clearLockModel();
        lockModel = SPHelper.getInstance().getInt("current_lock_model_key", 5);
        mNumberUnLockView.setCallBack(this);
        mNumberUnLockView.setSetupMode(false);
        mGestureUnLockView.setSetupMode(false);
        mGestureUnLockView.setCallBack(this);
        // With the pretend cover on, the banner is hidden and a cover-show event is reported.
        lyPretend.setVisibility(SPHelper.getInstance().getBoolean("setup_pretend", false) ? VISIBLE : GONE);
        if (SPHelper.getInstance().getBoolean("setup_pretend", false)) {
            reportEvent("CoverPageShow");
            setAdViewVisibility(false);
        }
        boolean isGestureMode = isGesturePath();
        if (isGestureMode) {
            textTip.setText(com.android.skyunion.bonus.R.string.unlock_gesture_tip);
            mGestureUnLockView.setVisibility(View.VISIBLE);
            mNumberUnLockView.setVisibility(View.GONE);
            mGestureUnLockView.initState();
            mGestureUnLockView.setHidePath(UnlockToolbar.isGesturePathHidden());
        } else {
            textTip.setText(com.android.skyunion.bonus.R.string.unlock_enter_psw);
            mNumberUnLockView.setVisibility(View.VISIBLE);
            mNumberUnLockView.initState();
            mGestureUnLockView.setVisibility(View.GONE);
        }
        boolean isOpenFingerprint = isFingerprintOpen();
        L.log("isOpenFingerprint : " + isOpenFingerprint);
        if (isOpenFingerprint) {
            textTip.setVisibility(View.GONE);
            if (fingerprintView == null) {
                // A ViewStub can be inflated only once, so the inflated view is cached in
                // fingerprintView and reused on later attaches.
                fingerprintView = mFingerprintViewStub.inflate();
            }
            if (mNumberUnLockView != null) {
                mNumberUnLockView.setVisibility(View.GONE);
            }
            if (mGestureUnLockView != null) {
                mGestureUnLockView.setVisibility(View.GONE);
            }
            fingerprintView.setVisibility(View.VISIBLE);
            initFingerprintViews(fingerprintView);
        } else {
            if (fingerprintView != null) {
                L.log("isOpenFingerprint : mFingerprintView.setVisibility(GONE)");

                fingerprintView.setVisibility(View.GONE);
            }
        }
        // fingerprintView may still be null here when fingerprint has never been open; the toolbar
        // receives it as is.
        portraitToolbar.setupToolbarDefault(mPortraitLayout, fingerprintView, isGestureMode, isOpenFingerprint);

        initNumberGestureViews(mLandscapeLayout);
        landscapeToolbar.setupToolbarDefault(mLandscapeLayout, fingerprintPanel, isGestureMode, isOpenFingerprint);
    }

    private void initFingerprintViews(View mFingerprintView) {
        if (mFingerprintView != null) {
            fingerprintTip = (TextView) mFingerprintView.findViewById(com.cylerix.android.keepsafe.R.id.fingerprint_unlock_tip);
            fingerprintImage = (FingerprintImageView) mFingerprintView.findViewById(com.cylerix.android.keepsafe.R.id.fingerprint_iv);
        }
    }

    /**
     * Mirrors the portrait setup for the landscape layout: widgets are looked up by id, set to
     * unlock mode with this view as callback, cleared, and shown for the current mode.
     */
    private void initNumberGestureViews(View landscapeLayout) {
        numberUnlockView = (NumberUnLockView) landscapeLayout.findViewById(com.cylerix.android.keepsafe.R.id.number_unlock_view);
        gestureUnlockView = (GestureUnLockView) landscapeLayout.findViewById(com.cylerix.android.keepsafe.R.id.gesture_unlock_view);
        unlockTip = (TextView) landscapeLayout.findViewById(com.cylerix.android.keepsafe.R.id.unlock_tip);
        updateTip = (TextView) landscapeLayout.findViewById(com.cylerix.android.keepsafe.R.id.update_tip);
        landscapeAppIcon = (ImageView) landscapeLayout.findViewById(com.cylerix.android.keepsafe.R.id.app_icon);
        numberUnlockView.setCallBack(this);
        numberUnlockView.setSetupMode(false);
        numberUnlockView.setClickable(true);
        numberUnlockView.reset();
        gestureUnlockView.setSetupMode(false);
        gestureUnlockView.setCallBack(this);
        gestureUnlockView.setClickable(true);
        gestureUnlockView.clearAll();
        if (isGesturePath()) {
            unlockTip.setText(com.android.skyunion.bonus.R.string.unlock_gesture_tip);
            gestureUnlockView.setVisibility(View.VISIBLE);
            numberUnlockView.setVisibility(View.GONE);
            gestureUnlockView.initState();
            gestureUnlockView.setHidePath(UnlockToolbar.isGesturePathHidden());
        } else {
            unlockTip.setText(com.android.skyunion.bonus.R.string.unlock_enter_psw);
            numberUnlockView.setVisibility(View.VISIBLE);
            gestureUnlockView.setVisibility(View.GONE);
            numberUnlockView.initState();
        }
        // The landscape update tip is wired here; the portrait one goes through the bound click
        // method.
        updateTip.setOnClickListener(view -> onUpdateTipClick(view));
        // Stub lookup and inflation happen only once, because a ViewStub cannot be inflated a
        // second time.
        if (fingerprintViewStub == null) {
            fingerprintViewStub = (ViewStub) landscapeLayout.findViewById(com.cylerix.android.keepsafe.R.id.fingerprint_unlock_view);
        }
        if (fingerprintPanel == null) {
            fingerprintPanel = fingerprintViewStub.inflate();
        }
        // When fingerprint is open, the landscape widgets and tip are hidden and the panel shown;
        // otherwise only the panel is hidden.
        if (isFingerprintOpen()) {
            if (numberUnlockView != null) {
                numberUnlockView.setVisibility(View.GONE);
            }
            if (gestureUnlockView != null) {
                gestureUnlockView.setVisibility(View.GONE);
            }
            if (fingerprintPanel != null) {
                fingerprintPanel.setVisibility(View.VISIBLE);
            }
            if (unlockTip != null) {
                unlockTip.setVisibility(View.GONE);
            }
            initFingerprintPanel(fingerprintPanel);
        } else {

            if (fingerprintPanel != null) {
                fingerprintPanel.setVisibility(View.GONE);
            }
        }
    }

    private void initFingerprintPanel(View mFingerprintView) {
        if (mFingerprintView != null) {
            panelFingerprintTip = (TextView) mFingerprintView.findViewById(com.cylerix.android.keepsafe.R.id.fingerprint_unlock_tip);
            panelFingerprintImage = (FingerprintImageView) mFingerprintView.findViewById(com.cylerix.android.keepsafe.R.id.fingerprint_iv);
        }
    }

    /**
     * Applies to both gesture widgets, then reports the choice and shows a toast for hiding or
     * showing the trail.
     */
    @Override
    public void onGestureToggled(boolean hidePath) {
        mGestureUnLockView.setHidePath(hidePath);
        if (gestureUnlockView != null) {
            gestureUnlockView.setHidePath(hidePath);
        }
        if (hidePath) {
            reportEvent("Hidetrack");
            toast.show(getContext().getString(com.android.skyunion.bonus.R.string.setup_hide_trail));
        } else {
            reportEvent("Showtrack");
            toast.show(getContext().getString(com.android.skyunion.bonus.R.string.dialog_unlock_show_trail));
        }
    }

    /**
     * Both tips turn red with the error text and are restored to the normal color and mode prompt
     * after 3000 ms; only number mode also shakes the PIN pad.
     */
    private void showPasswordError() {
        if (textTip != null) {
            textTip.setTextColor(getColor(com.skyunion.android.base.R.color.gesture_unlock_err_line));
            textTip.setText(com.android.skyunion.bonus.R.string.lock_psw_error);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    textTip.setTextColor(getColor(com.ikeepapps.android.novasecurity.R.color.unlock_tip_text_color));
                    if (isGesturePath()) {
                        textTip.setText(com.android.skyunion.bonus.R.string.unlock_gesture_tip);
                    } else {
                        textTip.setText(com.android.skyunion.bonus.R.string.unlock_enter_psw);
                    }
                }
            }, 3000);

        }
        if (unlockTip != null) {
            unlockTip.setTextColor(getColor(com.skyunion.android.base.R.color.gesture_unlock_err_line));
            unlockTip.setText(com.android.skyunion.bonus.R.string.lock_psw_error);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    unlockTip.setTextColor(getColor(com.ikeepapps.android.novasecurity.R.color.unlock_tip_text_color));
                    if (isGesturePath()) {
                        unlockTip.setText(com.android.skyunion.bonus.R.string.unlock_gesture_tip);
                    } else {
                        unlockTip.setText(com.android.skyunion.bonus.R.string.unlock_enter_psw);
                    }
                }
            }, 3000);

        }
        // Only number mode shakes; in gesture mode the error shows through the tips alone.
        if (lockModel == 6) {
            startShakeAnimation();
        }
    }

    private void startShakeAnimation() {
        // The animation and its listener are created once and reused; each run ends by clearing
        // the typed PIN.
        if (shakeAnimation == null) {
            shakeAnimation = AnimationUtils.loadAnimation(getContext(), com.ikeepapps.android.novasecurity.R.anim.shake);
            shakeAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    mNumberUnLockView.clearInput(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });

        }
        mNumberUnLockView.startAnimation(shakeAnimation);
    }

    /**
     * Marks the session as unlocked so onDetachedFromWindow posts no failure commands, shows the
     * OK text in both tips, and shows success on all four widgets that exist.
     */
    private void showUnlockOk() {
        unlockSucceeded = true;
        if (textTip != null) {
            textTip.setTextColor(getColor(com.ikeepapps.android.novasecurity.R.color.unlock_tip_text_color));
            textTip.setText(com.android.skyunion.bonus.R.string.lock_psw_ok);

        }
        if (unlockTip != null) {
            unlockTip.setTextColor(getColor(com.ikeepapps.android.novasecurity.R.color.unlock_tip_text_color));
            unlockTip.setText(com.android.skyunion.bonus.R.string.lock_psw_ok);

        }

        // Any non-null pendingAction also runs scheduleClose, which sends the user home; wifi and
        // bluetooth actions additionally post SuccessCommand first.
        if (pendingAction != null) {
            if (pendingAction.equals("wifi_status_enable") || pendingAction.equals("wifi_status_disable")
                    || pendingAction.equals("bluetooth_status_on") || pendingAction.equals("bluetooth_status_off")) {
                RxBus.getInstance().post(new SuccessCommand());
            }
            scheduleClose();
        }
        if(mNumberUnLockView!=null){
            mNumberUnLockView.showSuccess();
        }
        if(mGestureUnLockView!=null){
            mGestureUnLockView.showSuccess();
        }
        if(numberUnlockView!=null){
            numberUnlockView.showSuccess();
        }
        if(gestureUnlockView!=null){
            gestureUnlockView.showSuccess();
        }
        // Fingerprint unlocks reach onUnlockSuccess through the animation callback, and PIN or
        // pattern unlocks reach it here.
        onUnlockSuccess(false);

    }

    /**
     * 0 unlocks, 5 and 6 switch to gesture or number on both orientations, 7 and 8 show or hide
     * the trail only in gesture mode, -1 shows the error; other codes are ignored.
     */
    @Override
    public void onUnlockResult(int result) {
        switch (result) {
            case 0:
                showUnlockOk();
                break;
            // Updates the landscape widgets too, which are set only after setupLockViews has run
            // initNumberGestureViews.
            case 5:
                lockModel = result;
                mGestureUnLockView.setVisibility(VISIBLE);
                mNumberUnLockView.setVisibility(GONE);
                gestureUnlockView.setVisibility(VISIBLE);
                numberUnlockView.setVisibility(GONE);
                break;
            // 数字解锁
            case 6:
                lockModel = result;
                mGestureUnLockView.setVisibility(GONE);
                mNumberUnLockView.setVisibility(VISIBLE);
                gestureUnlockView.setVisibility(GONE);
                numberUnlockView.setVisibility(VISIBLE);
                break;
            case 7:
                if (isGesturePath()) {
                    mGestureUnLockView.setHidePath(false);
                    gestureUnlockView.setHidePath(false);
                }
                break;
            case 8:
                if (isGesturePath()) {
                    mGestureUnLockView.setHidePath(true);
                    gestureUnlockView.setHidePath(true);
                }
                break;
            case -1:
                showPasswordError();
                break;
            default:
                break;
        }
    }

    public void closeAd() {
    }

    /**
     * Acts only with the snapshot switch on; without camera and storage permissions the switch is
     * turned off, so later cancels stop trying.
     */
    @Override
    public void onCancel() {
        if (SPHelper.getInstance().getBoolean("switch_snapshot_status", false)) {
            if (PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(), "android.permission.CAMERA",
                    "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")) {
                L.log("启动入侵者拍照");
                // The photo is taken on a new thread; takePhoto is synchronized, so overlapping
                // cancels take turns.
                new Thread(() -> takePhoto()).start();
            } else {
                SPHelper.getInstance().putBoolean("switch_snapshot_status", false);
            }
        } else {
            L.log("入侵者拍照未开启");
        }

    }

    @OnClick({com.cylerix.android.keepsafe.R.id.btn_cancel_req, com.cylerix.android.keepsafe.R.id.btn_confirm_req,
            com.cylerix.android.keepsafe.R.id.img_vip, com.cylerix.android.keepsafe.R.id.update_tip,
            com.cylerix.android.keepsafe.R.id.iv_adView_closed, com.cylerix.android.keepsafe.R.id.v_adView_closed,
            com.cylerix.android.keepsafe.R.id.iv_unlock_ad_closed, com.cylerix.android.keepsafe.R.id.tv_unlock_ad_closed})
    public void click(View view) {
        // Ad and VIP close controls each report their own event and then call closeAd.
        switch (view.getId()) {
            case com.cylerix.android.keepsafe.R.id.btn_cancel_req: {
                SPHelper.getInstance().putBoolean(requestKey, false);
                dialogRequest.setVisibility(View.GONE);
            }
            break;
            // Confirm stores true under requestKey, hides the dialog and loads ads; cancel stores
            // false and only hides it.
            case com.cylerix.android.keepsafe.R.id.btn_confirm_req: {
                SPHelper.getInstance().putBoolean(requestKey, true);
                dialogRequest.setVisibility(View.GONE);
                loadAds();
            }
            break;

            // The rewarded-guide step only reports. The auto-launch step is marked granted only on
            // restricted ROMs or where a launch manager exists, the lock-screen step is always
            // marked granted, and every non-rewarded case closes after 477 ms.
            case com.cylerix.android.keepsafe.R.id.update_tip: {
                if ("reward_ad_guide_1".equals(skipModel.getPermissionName())) {
                    reportEvent("ApplockUnlockRewardedTextClick");
                } else {
                    if ("auto_launch".equals(skipModel.getPermissionName())) {
                        if (DeviceUtils.isAutoLaunchRestrictedRom() || DeviceUtils.hasAutoLaunchManager()) {
                            autoLaunchGranted = true;
                        }
                    } else if ("lock_screen_display".equals(skipModel.getPermissionName())) {
                        lockScreenDisplayGranted = true;
                    }
                    closeDelayed(477);
                }
            }
            break;
            case com.cylerix.android.keepsafe.R.id.iv_unlock_ad_closed: {
                reportEvent("ApplockUnlockNativeAdsCloseClick");
                closeAd();
            }
            break;
            case com.cylerix.android.keepsafe.R.id.img_vip: {
                reportEvent("ApplockUnlockVipGuideClick");
                closeAd();
            }
            break;
            case com.cylerix.android.keepsafe.R.id.tv_unlock_ad_closed: {
                reportEvent("ApplockUnlockAdsCloseTextClick");
                closeAd();
            }
            break;
            case com.cylerix.android.keepsafe.R.id.iv_adView_closed: {
                reportEvent("ApplockUnlockBannerAdsCloseClick");
                closeAd();
            }
            break;
            case com.cylerix.android.keepsafe.R.id.v_adView_closed: {
                reportEvent("ApplockUnlockNativeAdsCloseTextClick");
                closeAd();
            }
            break;
            default:
                break;
        }
    }

    private void loadAds() {
    }

    private void clearLockModel() {
    }

    private static void onAutoFocus(boolean success, Camera camera) {
    }


    /**
     * On Android O and later, TYPE_APPLICATION_OVERLAY is used when the overlay permission is
     * held, else the raw type 2037; older versions use TYPE_SYSTEM_ALERT.
     */
    private int getWindowType() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? (PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(),
                "android.permission.SYSTEM_ALERT_WINDOW") ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : 2037) : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    }

    private void setPrivateFactory(LayoutInflater.Factory2 factory) {
        try {
            Class layoutInflaterClass = Class.forName("android.view.LayoutInflater");
            Method setPrivateFactory = layoutInflaterClass.getMethod("setPrivateFactory", LayoutInflater.Factory2.class);
            setPrivateFactory.invoke(layoutInflaterClass, factory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resetAll() {
    }

    public static void resetView(View view) {
    }

    /**
     * Synchronized with releaseCamera, so a photo attempt and camera release on this instance
     * never overlap.
     */
    private synchronized void takePhoto() {
        tryTakePhoto();
    }


    /**
     * isShowing is cleared first so attachWindow can show the view again, fingerprint is cancelled
     * and the camera released, and failure commands go out only when no unlock succeeded.
     */
    @Override
    protected void onDetachedFromWindow() {
        isShowing = false;
        cancelFingerprint();
        releaseCamera();
        if (!unlockSucceeded) {
            if (pendingAction != null) {
                if (pendingAction.equals("wifi_status_enable")) {
                    RxBus.getInstance().post(new WifiEnableFailCommand());
                }
                if (pendingAction.equals("wifi_status_disable")) {
                    RxBus.getInstance().post(new WifiDisableFailCommand());
                }
                if (pendingAction.equals("bluetooth_status_on")) {
                    RxBus.getInstance().post(new BluetoothEnableFailCommand());
                }
                if (pendingAction.equals("bluetooth_status_off")) {
                    RxBus.getInstance().post(new BluetoothDisableFailCommand());
                }
            }
        }
        if (mNumberUnLockView != null) {
            mNumberUnLockView.setClickable(true);
        }
        // Both subscription holders are disposed and cleared, so onAttachedToWindow must
        // re-register the bus events.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        if (rxEvents != null) {
            rxEvents.dispose();
            rxEvents = null;
        }
        subscription = null;
        // super is called last, after the fingerprint, camera and subscriptions have been
        // released.
        super.onDetachedFromWindow();
    }

    // Fingerprint CBC AES/CBC/PKCS7Padding
    @TargetApi(Build.VERSION_CODES.M)
    private SecretKey createSecretKey() {
        // Generates an AES key under the keystore alias with CBC, PKCS7 padding and user
        // authentication required, then prefers the key stored under that alias; any throwable
        // yields null, which initFingerprintCipher reports as no fingerprint.
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder("default_key", KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT).setBlockModes("CBC").setUserAuthenticationRequired(true).setEncryptionPaddings("PKCS7Padding").build();
            keyGenerator.init(spec);
            SecretKey secretKey = keyGenerator.generateKey();
            SecretKey secretKey2 = (SecretKey) keyStore.getKey("default_key", null);
            if (secretKey2 != null) {
                secretKey = secretKey2;
            }
            return secretKey;
        } catch (Throwable throwable) {
            L.log("指纹 initKye err :" + throwable.getMessage());
            return null;
        }

    }


    /**
     * The recent-apps screen never uses fingerprint; otherwise the preference and hardware must
     * both allow it, and the answer is whether the cipher could be set up, which also starts
     * authentication.
     */
    private boolean shouldUseFingerprint() {
        if (topAppInfo != null && "pkgname_recent_app".equals(topAppInfo.packageName)) {
            return false;
        }
        if (SPHelper.getInstance().getBoolean("switch_fingerprint_status", false) && DeviceUtils.isFingerprintAvailable()) {
            return initFingerprintCipher();
        }
        return false;
    }

    /**
     * Returns true once the cipher is initialised, even if startFingerprintAuth stopped at its own
     * checks; key or cipher failures return false.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean initFingerprintCipher() {
        SecretKey key = createSecretKey();
        if (key == null) {
            return false;
        }
        try {
            // Initialize a cipher needed for authentication
            fingerprintManager = FingerprintManagerCompat.from(getContext());
            Cipher defaultCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            defaultCipher.init(Cipher.ENCRYPT_MODE, key);
            // Authentication starts as a side effect, so each call runs a new attempt with a fresh
            // cipher.
            startFingerprintAuth(defaultCipher);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void openThemeSettings() {
    }

    /**
     * Fingerprint takes precedence over gesture; for example prefix "AppLock" with isFinger false
     * and isGesture true reports "AppLock_Unlock_Pattern_Click".
     */
    public static void reportUnlockEvent(String prefix, boolean isFinger, boolean isGesture) {
        reportEvent(prefix + (isFinger ? "_Unlock_Fingerprint_Click" : isGesture ? "_Unlock_Pattern_Click" : "_Unlock_Pin_Click"));
    }

    /**
     * For example prefix "AppLock" with hidePath true reports "AppLock_Unlock_Hide_Trail_Click".
     */
    public static void reportHideTrailEvent(String prefix, boolean hidePath) {
        reportEvent(prefix + (hidePath ? "_Unlock_Hide_Trail_Click" : "_Unlock_Show_Trail_Click"));
    }

    /**
     * The holder is stored for openCamera, which uses it as the preview display that capturePhoto
     * needs before taking a picture.
     */
    private void setupSurfaceView() {
        surfaceHolder = mSurfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private static void onSaveError(Throwable throwable) throws Exception {
        L.log(throwable.getMessage());
    }

    /**
     * The stored path replaces any earlier one, so find_intruder holds only the latest photo.
     */
    private static void saveIntruderPhoto(String msg) throws Exception {
        L.log("保存照片成功 size = " + FileUtils.getFileSize(msg));
        SPHelper.getInstance().putString("find_intruder", msg);
    }

    /**
     * The presenter writes the bytes to a file, the file is compressed, and the resulting path is
     * stored, all on an IO thread; any failure goes to onSaveError.
     */
    private void onPictureTaken(byte[] data, Camera camera) {
        Observable.create((ObservableOnSubscribe<String>) emitter -> encodePicture(data, emitter))
                .map(UnlockView::compressImage)
                .subscribeOn(Schedulers.io())
                .subscribe(UnlockView::saveIntruderPhoto,
                        UnlockView::onSaveError);
    }

    /**
     * The returned path, not the uncompressed one, is what saveIntruderPhoto stores.
     */
    private static String compressImage(String path) throws Exception {
        return BitmapUtil.compressImage(path, 30);
    }

    private void encodePicture(byte[] data, ObservableEmitter<String> emitter) throws Exception {
        emitter.onNext(presenter.saveIntruderImage(data));
    }

    private static void onShutterCallback() {
        L.log("入侵者拍照开门回调");
    }

    Disposable subscription;
    private CompositeDisposable rxEvents;

    /**
     * Does nothing on devices without the camera feature.
     */
    private void tryTakePhoto() {
        if (hasCameraHardware(getContext())) {
            openAndTakePhoto();
        }
    }

    private void openAndTakePhoto() {
        if (openCamera()) {
            capturePhoto();
        } else {
            L.log("openCameraFailed");

        }
    }

    /**
     * Waits 100 ms, starts the preview, applies the shutter-sound preference, requests focus and
     * takes the picture at once without waiting for focus. Camera errors are caught here, and the
     * camera stays open until releaseCamera runs on detach.
     */
    private void capturePhoto() {
        // 尝试去拍一张照片
        try {
            Thread.sleep(100);
            camera.startPreview();
            camera.enableShutterSound(SPHelper.getInstance().getBoolean("switch_snapshot_volume_status", false));
            camera.autoFocus(autoFocusCallback);
            camera.takePicture(shutterCallback, null, pictureCallback);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();

        }
    }


    /**
     * Reuses an already open camera. Front cameras are tried first and back cameras only when none
     * opened; a failed open returns false, so no picture is attempted.
     */
    private boolean openCamera() {
        if (camera != null) {
            return true;
        }
        Camera.CameraInfo cax = new Camera.CameraInfo();
        int cnt = Camera.getNumberOfCameras();
        for (int i = 0; i < cnt; i++) {
            Camera.getCameraInfo(i, cax);
            if (cax.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    camera = Camera.open(i);
                    L.log("openFacingFrontCamera");

                } catch (RuntimeException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        if (camera == null) {
            int mCount = Camera.getNumberOfCameras();
            for (int i = 0; i < mCount; i++) {
                Camera.getCameraInfo(i, cax);
                // 尝试开启后置的摄像头
                if (cax.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    try {
                        camera = Camera.open(i);
                        L.log("openFacingFrontCamera CAMERA_FACING_BACK");
                    } catch (RuntimeException e) {
                        return false;
                    }
                }
            }
        }

        // A failed setPreviewDisplay releases the camera and sets it to null, but the method still
        // returns true.
        if (camera != null) {
            try {
                camera.setPreviewDisplay(surfaceHolder);// 在SurfaceView中设置截图取景预览
            } catch (IOException e) {
                e.printStackTrace();
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
                return true;
            }
        }
        return true;
    }

    /**
     * Checks the package manager for the camera feature.
     */
    @SuppressLint("UnsupportedChromeOsCameraSystemFeature")
    private boolean hasCameraHardware(Context context) {
        // this device has a camera
        if (context.getPackageManager().hasSystemFeature("android.hardware.camera")) {
            L.log("checkCameraHardware return true");
            return true;
        } else {
            L.log("checkCameraHardware return false");
            return false;
        }
    }

    /**
     * Stops the preview before releasing, and clears the field so a later openCamera opens a new
     * camera instead of reusing a released one.
     */
    private synchronized void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();        // release the camera for other applications
            camera = null;
        }
    }

}
