/*
 * Drives the lock screen shown over a protected app or the vault: it lets the user enter a gesture
 * or numeric code, or use a fingerprint, and passes each result to UnLockPresenter, which holds
 * the lock state. The activity first gets its presenter from the intent in initExtra. initView
 * then calls refreshLayout, which inflates the portrait or landscape layout from view stubs, and
 * bindUnlockViews, which wires the input widgets for the current lock model. Results arrive
 * through the LockCallBack and UnLockContract.View methods, and toolbar and menu events come
 * through the UnlockToolbar and more-menu callbacks. On onStop the activity hands control back to
 * the presenter and detaches its listeners, and onRestart and onResume set up the presenter again.
 */
package com.cylerix.android.keepsafe.lock.ui;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import butterknife.BindView;

import com.cylerix.android.keepsafe.R;
import com.cylerix.android.keepsafe.lock.command.LoadAdUnlockCommand;
import com.cylerix.android.keepsafe.lock.data.model.TopAppInfo;
import com.cylerix.android.keepsafe.lock.dialog.GotItDialog;
import com.cylerix.android.keepsafe.lock.dialog.MoreUnLockDialog;
import com.cylerix.android.keepsafe.lock.view.UnlockToolbar;
import com.cylerix.android.keepsafe.lock.view.UnlockView;
import com.cylerix.android.keepsafe.lock.widget.FingerprintImageView;
import com.cylerix.android.keepsafe.lock.widget.GestureUnLockView;
import com.cylerix.android.keepsafe.lock.widget.NumberUnLockView;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.util.ToastUtils;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.utils.CommonUtil;
import com.skyunion.android.base.utils.DeviceUtils;
import com.skyunion.android.base.utils.GlideUtils;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.PermissionsHelper;
import com.skyunion.android.base.utils.SPHelper;
import com.skyunion.android.skin.SkinFactory;
import com.skyunion.android.skin.SkinManager;

import java.util.List;

public class UnLockActivity extends BaseActivity
		implements View.OnClickListener,
		MoreUnLockDialog.UnlockMoreMenuView.UnlockMoreMenuListener, LockCallBack, UnLockContract.View,
		UnlockToolbar.ToolbarCallback {
	/*   Landscape/Portrait Layout Start   */
	@BindView(R.id.landscape_layout)
	ViewStub mLandscapeLayoutViewStub;
	/**
	 * Inflated landscape root. It stays null until the first landscape refreshLayout; after that
	 * it is reused and only its visibility is switched.
	 */
	View landscapeLayout;

	@BindView(R.id.portrait_layout)
	ViewStub mPortraitLayoutViewStub;
	/**
	 * Inflated portrait root, cached in the same way as the landscape one so the stub is inflated
	 * at most once.
	 */
	View portraitLayout;

	/**
	 * Bound as the root background; none of the code shown here reads it.
	 */
	@BindView(R.id.rl_unlock_background)
	RelativeLayout mRootBackground;
	/*   Landscape/Portrait Layout End   */
	/*   Number/Gesture Layout Start   */
	ViewStub numberStub;

	/**
	 * Stub for the gesture input inside the current orientation's layout. It is looked up again on
	 * every refreshLayout.
	 */
	ViewStub gestureStub;

	/**
	 * Fingerprint stubs and views are looked up and inflated only while
	 * presenter.isFingerprintMode() is true. Outside that mode they can stay null.
	 */
	ViewStub portraitFingerprintStub;
	/**
	 * Number, gesture and fingerprint panels are cached separately per orientation, so rotating
	 * shows or hides existing views instead of inflating them again.
	 */
	View portraitNumberView;
	View portraitGestureView;
	View portraitFingerprintView;

	ViewStub landscapeFingerprintStub;
	View landscapeNumberView;
	View landscapeGestureView;
	View landscapeFingerprintView;

	/**
	 * Camera shortcut. It is reassigned to the gesture panel's icon when gesture mode is bound,
	 * and shown only when camera and storage permissions are present.
	 */
	ImageView cameraIcon;
	/**
	 * The active numeric and gesture widgets. These are the panels of whichever orientation was
	 * bound last.
	 */
	NumberUnLockView numberUnlockView;
	GestureUnLockView gestureUnlockView;
	/*  Number/Gesture Layout End  */
	FingerprintImageView fingerprintView;
	TextView fingerprintTip;
	TextView unlockTip;
	TextView backView;
	TextView pretendContent;
	TextView pretendButton;
	/**
	 * Set only when snapshots are switched on and the camera and storage permissions are granted;
	 * refreshCameraState checks it for null.
	 */
	SurfaceView cameraSurface;
	/**
	 * Looked up only when the "setup_pretend" preference is on, and inflated lazily by
	 * showPretendCover.
	 */
	ViewStub pretendStub;
	View pretendLayer;
	UnLockPresenter presenter;
	/**
	 * Loaded on first use by shakeNumberView and set back to null in onStop, so the next use
	 * reloads it along with its listener.
	 */
	Animation shakeAnimation;
	/**
	 * Created once and reused, so its unlock-way argument reflects the mode in effect when it was
	 * first shown.
	 */
	private GotItDialog gotItDialog;
	/**
	 * At most one error countdown is live; onFingerprintFailed cancels the previous one before
	 * starting a new one.
	 */
	private CountDownTimer errorTimer;
	private boolean exitRequested;
	/**
	 * When either of these flags is set, onResume runs handlePermissionPrompt, which clears the
	 * flag.
	 */
	private boolean backgroundPermissionPending;
	private boolean lockScreenPermissionPending;
	private String lockFrom;
	protected SkinFactory skinFactory;

	/**
	 * Set by handlePermissionPrompt to the key of the last pending permission.
	 */
	String permissionKey = null;

	TextView updateTip;
	/**
	 * Counts failed fingerprint attempts; it goes back to zero once the configured maximum is
	 * reached.
	 */
	private int errorCount = 0;
	/**
	 * Created when the activity is constructed, with this activity as its callback, so it exists
	 * before any layout is bound.
	 */
	private UnlockToolbar unlockToolbar = new UnlockToolbar(this);

	/*   Device Information area   */
	ImageView appIcon;
	ImageView appIconSecondary;
	/*   Device Information area   */

	@Override
	protected void initWindow() {
		// The factory must be installed before the content view is inflated, so that skinned views
		// pass through it. A LayoutInflater accepts a factory only once and throws if one is
		// already set. The base activity and initView both call this; the first call installs it.
		if (skinFactory != null) return;
		// Stored before it is installed, so a second initWindow call returns early and does not
		// set a factory again.
		skinFactory = new SkinFactory();
		LayoutInflater.from(this).setFactory(skinFactory);
	}

	@Override
	protected void initPresenter() {
		// Guarded by a null check because initExtra calls this before the base activity's own
		// call; the presenter is built once and reused.
		if (presenter == null) presenter = new UnLockPresenter(getBaseContext(), this);
	}

	/**
	 * Wires the widgets inside one orientation's root for the current lock model (gesture when
	 * isGesturePath is true, number otherwise). fingerprintRoot may be null outside fingerprint
	 * mode, but it is dereferenced only when isFingerprintMode is true, and in that case
	 * refreshLayout has already inflated it. The portrait branches call findViewById on the
	 * portrait panels without a null check, so they rely on refreshLayout having inflated them
	 * first.
	 */
	private void bindUnlockViews(View unlockRoot, View fingerprintRoot) {
		appIcon = unlockRoot.findViewById(R.id.app_icon);
		appIcon.setVisibility(View.VISIBLE);
		// 返回按钮
		backView = unlockRoot.findViewById(R.id.back);
		if (backView != null) {
			// When the screen was opened from inside the app (is_self_open), a back button
			// replaces the app icon at the same spot.
			if (presenter.isNeedReturn()) {
				backView.setVisibility(View.VISIBLE);
				appIcon.setVisibility(View.INVISIBLE);
				backView.setOnClickListener(this);
			}
		}
		// 解锁提示
		unlockTip = unlockRoot.findViewById(R.id.unlock_tip);

		vipIcon = unlockRoot.findViewById(R.id.img_vip);
		vipIcon.setOnClickListener(this);

		updateTip = unlockRoot.findViewById(R.id.update_tip);
		openSettings(unlockRoot);
		updateTip.setOnClickListener(this);
		// On the first bind this field is still null. On later binds it holds the icon from the
		// previous bind, and the gesture branch below reassigns it and registers the listener
		// again.
		if (cameraIcon != null) {
			cameraIcon.setOnClickListener(this);
		}
		// For the toolbar, hiddenMenu is true exactly when the lock model is gesture (5).
		final boolean hiddenMenu = isGesturePath();
		unlockToolbar.setupToolbar(unlockRoot, fingerprintRoot, hiddenMenu, presenter.isFingerprintMode(), presenter.isNeedReturn());

		/*   Number/Gesture Start   */
		if (hiddenMenu) {
			// 手势初始化
			if (DeviceUtils.isLandscape(this)) {
				// 横屏
				if (landscapeNumberView != null) {
					landscapeNumberView.setVisibility(View.GONE);
				}
				if (landscapeGestureView != null) {
					landscapeGestureView.setVisibility(View.VISIBLE);
					gestureUnlockView = landscapeGestureView.findViewById(R.id.gesture_unlock_view);
					cameraIcon = landscapeGestureView.findViewById(R.id.unlock_camera);
				}
				// In fingerprint mode with the toolbar shown, the fingerprint panel takes the
				// input panel's place. Otherwise the input panel stays and a show event is
				// recorded, named after whether an app or the keep-lock screen is being unlocked.
				if (presenter.isFingerprintMode() && presenter.isToolbarShown()) {
					fingerprintRoot.setVisibility(View.VISIBLE);
					if (landscapeGestureView != null) {
						landscapeGestureView.setVisibility(View.GONE);
					}
				} else {
					if (landscapeGestureView != null) {
						landscapeGestureView.setVisibility(View.VISIBLE);
					}
					if (presenter.isTopAppLocked()) {
						recordUpEvent("ApplockUnlockGestureIconShow");
					} else {
						recordUpEvent("KeepLockUnlockGestureIconShow");
					}
				}
			} else {
				// 竖屏
				gestureUnlockView = portraitGestureView.findViewById(R.id.gesture_unlock_view);
				cameraIcon = portraitGestureView.findViewById(R.id.unlock_camera);
				if (portraitNumberView != null) {
					portraitNumberView.setVisibility(View.GONE);
				}
				if (presenter.isFingerprintMode() && presenter.isToolbarShown()) {
					fingerprintRoot.setVisibility(View.VISIBLE);
					unlockTip.setVisibility(View.GONE);
					if (portraitGestureView != null) {
						portraitGestureView.setVisibility(View.GONE);
					}
				} else {
					if (portraitGestureView != null) {
						portraitGestureView.setVisibility(View.VISIBLE);
					}
					if (presenter.isTopAppLocked()) {
						recordUpEvent("ApplockUnlockGestureIconShow");
					} else {
						recordUpEvent("KeepLockUnlockGestureIconShow");
					}
				}
			}
			// Shared gesture setup for both orientations. Setup mode is off because this screen
			// checks an existing pattern instead of recording a new one. Path hiding follows the
			// stored toolbar setting.
			gestureUnlockView.setSetupMode(false);
			gestureUnlockView.setCallBack(this);
			if (cameraIcon != null) {
				cameraIcon.setOnClickListener(this);
			}
			gestureUnlockView.setVisibility(View.VISIBLE);
			unlockTip.setText(com.android.skyunion.bonus.R.string.unlock_gesture_tip);
			// 加载并显示手势状态
			gestureUnlockView.loadSettings();
			gestureUnlockView.setHidePath(UnlockToolbar.isGesturePathHidden());
		} else {
			if (DeviceUtils.isLandscape(this)) {
				// 横屏
				if (landscapeNumberView != null) {
					landscapeNumberView.setVisibility(View.VISIBLE);
					numberUnlockView = landscapeNumberView.findViewById(R.id.number_unlock_view);
				}
				if (landscapeGestureView != null) {
					landscapeGestureView.setVisibility(View.GONE);
				}
				if (presenter.isFingerprintMode() && presenter.isToolbarShown()) {
					fingerprintRoot.setVisibility(View.VISIBLE);
					if (landscapeNumberView != null) {
						landscapeNumberView.setVisibility(View.GONE);
					}
				} else {
					if (landscapeNumberView != null) {
						landscapeNumberView.setVisibility(View.VISIBLE);
					}
					if (presenter.isTopAppLocked()) {
						recordUpEvent("ApplockUnlockNumIconShow");
					} else {
						recordUpEvent("KeepLockUnlockNumIconShow");
					}
				}
			} else {
				// 竖屏
				numberUnlockView = portraitNumberView.findViewById(R.id.number_unlock_view);
				if (portraitGestureView != null) {
					portraitGestureView.setVisibility(View.GONE);
				}
				if (presenter.isFingerprintMode() && presenter.isToolbarShown()) {
					fingerprintRoot.setVisibility(View.VISIBLE);
					unlockTip.setVisibility(View.GONE);
					if (portraitNumberView != null) {
						portraitNumberView.setVisibility(View.GONE);
					}
				} else {
					if (portraitNumberView != null) {
						portraitNumberView.setVisibility(View.VISIBLE);
					}
					if (presenter.isTopAppLocked()) {
						recordUpEvent("ApplockUnlockNumIconShow");
					} else {
						recordUpEvent("KeepLockUnlockNumIconShow");
					}
				}
			}
			// Shared numeric setup. It runs after the orientation branch has picked
			// numberUnlockView from the visible layout.
			numberUnlockView.setSetupMode(false);
			numberUnlockView.setCallBack(this);
			numberUnlockView.setVisibility(View.VISIBLE);
			unlockTip.setText(com.android.skyunion.bonus.R.string.unlock_enter_psw);
			numberUnlockView.loadSettings();
		}
		/*   Number/Gesture End   */

		if (fingerprintRoot != null) {
			/*   FingerPrint Start   */
			fingerprintTip = fingerprintRoot.findViewById(R.id.fingerprint_unlock_tip);
			fingerprintView = fingerprintRoot.findViewById(R.id.fingerprint_iv);
			/*   FingerPrint End   */

			/*   Device Information   */
			appIconSecondary = fingerprintRoot.findViewById(R.id.app_icon);
			/*   Device Information   */
		}
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		// initWindow is idempotent, so calling it again here is harmless if the base activity
		// already installed the skin factory.
		initWindow();
		// 隐藏navigationBar
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		// 设备指纹不可用时关闭指纹解锁开关
		if (SPHelper.getInstance().getBoolean("switch_fingerprint_status", false)) {
			// A stored fingerprint switch is turned off when the device cannot do fingerprint
			// auth, so later isFingerprintMode checks do not try to build a fingerprint panel.
			if (!DeviceUtils.isFingerprintAvailable()) {
				SPHelper.getInstance().putBoolean("switch_fingerprint_status", false);
			}
		}

		presenter.setNeedReturn(getIntent().getBooleanExtra("is_self_open", false));
		lockFrom = getIntent().getStringExtra("lock_from");
		presenter.setLockFrom(lockFrom);
		// The pending flag starts equal to fingerprint mode; it is set to true on rotation and on
		// switching to fingerprint, and to false when falling back to code entry.
		presenter.setFlagPending(presenter.isFingerprintMode());

		if ("entry_safebox".equals(lockFrom) && isFingerprintEnabled()) {
			recordUpEvent("LockVault_Unlock_FingerPrint_Show");
		} else {
			recordUpEvent("LockVault_Unlock_Gesture_Show");
		}
		// Must come before the back label is set below, because backView is looked up during
		// bindUnlockViews.
		refreshLayout();
		recordUpEvent("UnlockThemeUse-" + SPHelper.getInstance().getString("current_skin", "default"));

		// 文件解锁UI状态
		if ("entry_safebox".equals(lockFrom)) {
			backView.setText(com.android.skyunion.bonus.R.string.home_txt_album);
		} else {
			backView.setText(com.android.skyunion.bonus.R.string.applock_txt_title);
		}
	}

	/**
	 * Makes the layout for the current orientation visible, hides the other one, and inflates the
	 * number, gesture and optional fingerprint panels. Each inflate is guarded by a null check on
	 * the cached view, because a ViewStub can be inflated only once. Then it rebinds all widgets.
	 * A rotation from portrait to landscape and back therefore inflates each orientation once and
	 * afterwards only switches visibility.
	 */
	private void refreshLayout() {
		if (DeviceUtils.isLandscape(this)) {
			// 横屏
			L.debug("isLandspaceScreen");

			if (mLandscapeLayoutViewStub == null) {
				mLandscapeLayoutViewStub = findViewById(R.id.landscape_layout);
			}
			if (landscapeLayout == null) {
				landscapeLayout = mLandscapeLayoutViewStub.inflate();
			}
			landscapeLayout.setVisibility(View.VISIBLE);
			if (portraitLayout != null) {
				portraitLayout.setVisibility(View.GONE);
			}

			if (landscapeLayout != null) {
				numberStub = landscapeLayout.findViewById(R.id.numberUnLockView);
			}
			if (landscapeNumberView == null) {
				landscapeNumberView = numberStub.inflate();
			}

			if (landscapeLayout != null) {
				gestureStub = landscapeLayout.findViewById(R.id.gestureUnLockView);
			}
			if (landscapeGestureView == null) {
				landscapeGestureView = gestureStub.inflate();
			}

			// In fingerprint mode both input panels start hidden; bindUnlockViews decides whether
			// one of them shows again.
			if (presenter.isFingerprintMode()) {
				if (landscapeLayout != null) {
					landscapeFingerprintStub = landscapeLayout.findViewById(R.id.fingerprint_unlock_view);
				}
				if (landscapeFingerprintView == null) {
					landscapeFingerprintView = landscapeFingerprintStub.inflate();
				}

				if (landscapeNumberView != null) {
					landscapeNumberView.setVisibility(View.GONE);
				}
				if (landscapeGestureView != null) {
					landscapeGestureView.setVisibility(View.GONE);
				}
			}

			if (SPHelper.getInstance().getBoolean("setup_pretend", false)) {
				if (landscapeLayout != null) {
					pretendStub = landscapeLayout.findViewById(R.id.pretend_view);
				}
			}

			// The camera surface is picked up only when the snapshot feature is on and the camera
			// and both storage permissions are held.
			if (SPHelper.getInstance().getBoolean("switch_snapshot_status", false)) {
				if (PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(), Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
					// 权限获取，拍照
					if (landscapeLayout != null) {
						cameraSurface = landscapeLayout.findViewById(R.id.camera_surfaceview);
					}
				}
			}

			bindUnlockViews(landscapeLayout, landscapeFingerprintView);
		} else {
			// 竖屏
			L.debug("isPortraitScreen");

			if (mPortraitLayoutViewStub == null) {
				mPortraitLayoutViewStub = findViewById(R.id.portrait_layout);
			}
			if (portraitLayout == null) {
				portraitLayout = mPortraitLayoutViewStub.inflate();
			}
			portraitLayout.setVisibility(View.VISIBLE);
			if (landscapeLayout != null) {
				landscapeLayout.setVisibility(View.GONE);
			}

			gestureStub = portraitLayout.findViewById(R.id.gestureUnLockView);
			if (portraitGestureView == null) {
				portraitGestureView = gestureStub.inflate();
			}
			numberStub = portraitLayout.findViewById(R.id.numberUnLockView);
			if (portraitNumberView == null) {
				portraitNumberView = numberStub.inflate();
			}

			if (presenter.isFingerprintMode()) {
				portraitFingerprintStub = portraitLayout.findViewById(R.id.fingerprint_unlock_view);
				if (portraitFingerprintView == null) {
					portraitFingerprintView = portraitFingerprintStub.inflate();
				}

				if (portraitNumberView != null) {
					portraitNumberView.setVisibility(View.GONE);
				}
				if (portraitGestureView != null) {
					portraitGestureView.setVisibility(View.GONE);
				}
			}

			if (SPHelper.getInstance().getBoolean("setup_pretend", false)) {
				pretendStub = portraitLayout.findViewById(R.id.pretend_view);
			}

			if (SPHelper.getInstance().getBoolean("switch_snapshot_status", false)) {
				if (PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(), Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
					// 权限获取，拍照
					cameraSurface = portraitLayout.findViewById(R.id.camera_surfaceview);
				}
			}

			bindUnlockViews(portraitLayout, portraitFingerprintView);
		}

		// Outside fingerprint mode the code prompt must stay visible. In fingerprint mode,
		// bindUnlockViews may have hidden it in portrait.
		if (!presenter.isFingerprintMode()
				&& unlockTip != null) {
			unlockTip.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rotation always marks the pending flag, then rebuilds the layout and shows the locked
		// app's icon again in the newly bound views.
		presenter.setFlagPending(true);
		refreshLayout();
		onLayoutChanged();
		L.debug("initAdPos onConfigurationChanged");
		showTopAppInfo(presenter.getTopAppInfo());
	}

	@Override
	protected void onRelease() {
		presenter.registerRxBusEvents();
	}


	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		super.onPermissionsGranted(requestCode, perms);
		if (presenter != null) {
			presenter.checkCameraPermission();
		}
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initExtra() {
		// Each notification entry point records its own event before the presenter reads the
		// intent.
		if (getIntent().getBooleanExtra("is_note_notification", false)) {
			recordUpEvent("NotificationBarNotificationLockEnableClick");
		}
		if (getIntent().getBooleanExtra("is_shortcut_notification", false)) {
			recordUpEvent("NotificationBarLockEnableClick");
		}
		initPresenter();   // the base activity runs initExtra before initPresenter
		presenter.initWithIntent(getIntent());
	}

	@Override
	public void onResetLock() {
		refreshLayout();
		if (presenter != null) {
			if (isGesturePath()) {
				gestureUnlockView.loadSettings();
			} else {
				numberUnlockView.loadSettings();
			}
		}
	}

	@Override
	public void onFingerprintError() {
		if (fingerprintView != null) {
			fingerprintView.setPressed(true);
		}
		if (fingerprintTip != null) {
			fingerprintTip.setTextColor(getThemeColor(com.skyunion.android.base.R.color.fingerprint_err));
			if (isGesturePath()) {
				// 图案解锁错误提示
				fingerprintTip.setText(com.android.skyunion.bonus.R.string.tip_fingerprint_unlock_failed_pattern);
			} else {
				// 数字解锁错误提示
				fingerprintTip.setText(com.android.skyunion.bonus.R.string.tip_fingerprint_unlock_failed_pin);
			}
		}

		showGotItDialog();
	}

	private void showGotItDialog() {
		// Showing a fragment dialog while the activity finishes is skipped.
		if (getActivity() != null && getActivity().isFinishing()) {
			return;
		}

		if (gotItDialog == null) {
			gotItDialog = new GotItDialog();
			Bundle bundle = new Bundle();
			if (isGesturePath()) {
				bundle.putBoolean("type_unlock_way", true);
			} else {
				bundle.putBoolean("type_unlock_way", false);
			}
			gotItDialog.setArguments(bundle);
			gotItDialog.setListener(() -> {
				// 弹窗回调
				restoreToolbar();
			});
		}
		gotItDialog.show(getSupportFragmentManager(), GotItDialog.class.getSimpleName());
	}

	/**
	 * 恢复工具栏
	 */
	private void restoreToolbar() {
		unlockToolbar.refreshToolbar(false);
	}

	@Override
	public void onFingerprintSucceeded() {
		recordUpEvent("Unlockfingerprint");
		if (fingerprintView != null) {
			fingerprintView.setSelected(true);
			fingerprintView.playAnimation(() -> {
				// 指纹解锁成功
				notifyFingerprintSuccess();
			});
		}
		if (fingerprintTip != null) {
			fingerprintTip.setTextColor(getThemeColor(com.ikeepapps.android.novasecurity.R.color.unlock_tip_text_color));
			fingerprintTip.setText(com.android.skyunion.bonus.R.string.authentication_succeeded);
		}
	}

	private void notifyFingerprintSuccess() {
		if (presenter != null) {
			presenter.onUnlockPassed(getApplicationContext(), true);
		}
	}

	@Override
	public void onFingerprintFailed() {
		errorCount++;
		if (errorCount == SPHelper.getInstance().getInt("max_unlock_err_count", 3)) {
			// 达到最大错误次数, 通知presenter并重置计数
			presenter.onCreate();
			errorCount = 0;
		}
		if (fingerprintView != null) {
			fingerprintView.setPressed(true);
		}
		if (fingerprintTip != null) {
			recordUpEvent("Applock_App_LockPage_Incorrect");
			fingerprintTip.setTextColor(getThemeColor(com.skyunion.android.base.R.color.fingerprint_err));
			fingerprintTip.setText(com.android.skyunion.bonus.R.string.authentication_error);
		}
		if (errorTimer != null) {
			errorTimer.cancel();
			errorTimer = null;
		}
		// 错误状态3s以后恢复默认态
		errorTimer = new CountDownTimer(3000, 1000) {
			@Override
			public void onTick(long arg) {
			}

			@Override
			public void onFinish() {
				resetFingerprintState();
			}

		};
		errorTimer.start();
	}

	@Override
	public void showUnlockPage() {
		// Only written here; the toolbar is reset so the page starts from its default menu state.
		exitRequested = true;

		unlockToolbar.reset();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		L.debug("UNLOCK_ACTIVITY onRestart ");
		// 这个页面可能需要重新设置图案解锁的callback
		if (gestureUnlockView != null
				&& gestureUnlockView.getCallBack() == null) {
			L.debug("UNLOCK_ACTIVITY onRestart  GestureUnLockWidget.getCallBack() == null ");
			gestureUnlockView.setCallBack(this);
		}
		presenter.initWithIntent(getIntent());
	}

	/**
	 * 显示伪装界面
	 *
	 * @param topAppInfo
	 */
	private void showPretendCover(TopAppInfo topAppInfo) {
		// Shows a cover that looks like an error screen and names the locked app. A tap on the
		// cover or its button releases the lock through the presenter. A long press on the button
		// hides only the cover, so the real unlock screen shows. pretendStub must have been looked
		// up by refreshLayout, which happens only while the same preference is on.
		if (SPHelper.getInstance().getBoolean("setup_pretend", false)) {
			if (pretendLayer == null) {
				pretendLayer = pretendStub.inflate();
			}
			if (pretendContent == null) {
				pretendContent = pretendLayer.findViewById(R.id.pretend_content);
			}
			if (pretendButton == null) {
				pretendButton = pretendLayer.findViewById(R.id.pretend_btn);
			}

			if (SPHelper.getInstance().getBoolean("setup_pretend", false)) {
				// 展示伪装页面
				recordUpEvent("CoverPageShow");
			}
			// topAppInfo.appName fills the placeholder in the pretend_content format string.
			pretendContent.setText(getResources().getString(com.android.skyunion.bonus.R.string.pretend_content, topAppInfo.appName));
			pretendLayer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					recordUpEvent("CoverPageClick");
					presenter.releaseLock();
				}
			});
			pretendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					recordUpEvent("CoverPageClick");
					presenter.releaseLock();
				}
			});
			pretendButton.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// 记录按压界面
					recordUpEvent("CoverPagePressClick");
					// 隐藏伪装页面
					pretendLayer.setVisibility(View.GONE);
					recordUpEvent("ApplockunlockBannerBottomShow");
					return true;
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			// 返回键
			finish();
		} else if (id == R.id.unlock_camera) {
			recordUpEvent("UnlockCamera");
			presenter.checkCameraPermission();
		}
	}

	/**
	 * Restores the default prompt color and wording for the current lock model; it is used after
	 * the 3-second error display.
	 */
	private void showUnlockTip() {
		unlockTip.setTextColor(getThemeColor(com.ikeepapps.android.novasecurity.R.color.unlock_tip_text_color));
		if (isGesturePath()) {
			unlockTip.setText(getString(com.android.skyunion.bonus.R.string.unlock_gesture_tip));
		} else {
			unlockTip.setText(getString(com.android.skyunion.bonus.R.string.unlock_enter_psw));
		}
	}

	/**
	 * Clears the pressed state and puts back the default fingerprint hint; onFingerprintFailed's
	 * timer, the menu and the mode toggle all use it.
	 */
	private void resetFingerprintState() {
		if (fingerprintView != null) {
			fingerprintView.setPressed(false);
		}
		if (fingerprintTip != null) {
			fingerprintTip.setTextColor(getThemeColor(com.ikeepapps.android.novasecurity.R.color.unlock_tip_text_color));
			fingerprintTip.setText(com.android.skyunion.bonus.R.string.tip_fingerprint_unlock);
		}
	}

	/**
	 * Colors are resolved through SkinManager, so tips follow the active skin instead of the raw
	 * resource value.
	 */
	private int getThemeColor(int color) {
		return SkinManager.getInstance().getColor(color);
	}

	@Override
	public void onBackPressed() {
		if (presenter != null) {
			if (presenter.isNeedReturn()) {
				finish();
			} else {
				presenter.releaseLock();
			}
		}
	}

	/**
	 * 仅提示一次重新锁定方式
	 */
	@Override
	public void showAppLockHint() {
		// Shown once: the flag is cleared after the first hint, even when lock_property has a
		// value outside 1 to 4 and no toast appears. It applies only when an app (not the
		// keep-lock screen) is locked.
		if (SPHelper.getInstance().getBoolean("unlock_type_toast", true)
				&& presenter.isTopAppLocked()) {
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

	@Override
	public void onUnlockStart() {
		recordUpEvent("KeepLockUnlock");
		// The camera shortcut is enabled only when both the camera and write-storage permissions
		// are already held.
		if (PermissionsHelper.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			if (numberUnlockView != null) {
				numberUnlockView.setOnCarmeraListener(v -> onCameraClick(v));
			}
			if (cameraIcon != null) {
				cameraIcon.setVisibility(View.VISIBLE);
			}
		}

		// When an intent status is set, the toolbar is hidden. For Wi-Fi and Bluetooth statuses,
		// both icon slots show the matching radio icon; any other status leaves the icons as they
		// are.
		if (presenter.getIntentStatus() != null) {
			unlockToolbar.onVisibilityChanged(false);

			if (presenter.getIntentStatus().equals("wifi_status_enable") || presenter.getIntentStatus().equals("wifi_status_disable")) {
				// 锁屏界面wifi开锁
				GlideUtils.loadImage(getApplicationContext(), com.ikeepapps.android.novasecurity.R.drawable.ic_wifi, appIcon);
				if (appIconSecondary != null) {
					GlideUtils.loadImage(getApplicationContext(), com.ikeepapps.android.novasecurity.R.drawable.ic_wifi, appIconSecondary);
				}
			} else if (presenter.getIntentStatus().equals("bluetooth_status_on") || presenter.getIntentStatus().equals("bluetooth_status_off")) {
				// 锁屏界面蓝牙开锁
				GlideUtils.loadImage(getApplicationContext(), com.ikeepapps.android.novasecurity.R.drawable.ic_bluetooth, appIcon);
				if (appIconSecondary != null) {
					GlideUtils.loadImage(getApplicationContext(), com.ikeepapps.android.novasecurity.R.drawable.ic_bluetooth, appIconSecondary);
				}
			}
		} else {

			unlockToolbar.onVisibilityChanged(true);
		}
	}

	private void onCameraClick(View view) {
		// 解锁时拍照按钮回调
		presenter.checkCameraPermission();
	}

	@Override
	public void showNotice(String checkRebootLock) {
		recordUpEvent(checkRebootLock);
	}


	@Override
	public void onUnlockResult(int error) {
		// Result codes: -1 is a wrong entry, 0 is a correct one, 5 and 6 switch the presenter to
		// gesture or number mode, and 7 and 8 show or hide the gesture path. Codes 7 and 8 apply
		// only in gesture mode. Any other code is ignored.
		switch (error) {
			// 密码错误
			case -1:
				onWrongPassword();
				break;

			// 密码正确
			case 0:
				onPasswordCorrect();
				break;

			// 切换到手势解锁
			case 5:
				presenter.setLockModel(error);
				break;

			// 切换到数字解锁
			case 6:
				presenter.setLockModel(error);
				break;

			// 显示手势
			case 7:
				if (isGesturePath()) {
					gestureUnlockView.setHidePath(false);
				}
				break;

			// 隐藏手势
			case 8:
				if (isGesturePath()) {
					gestureUnlockView.setHidePath(true);
				}
				break;
		}
	}

	/**
	 * Turns the prompt to the error color and schedules the normal prompt 3000 ms later. In number
	 * mode (6) it also shakes the keypad, and the input is cleared when the shake ends.
	 */
	private void onWrongPassword() {
		// 解锁密码错误
		if (!presenter.isNeedReturn()) {
			recordUpEvent("Applock_App_LockPage_Incorrect");
		}
		unlockTip.setTextColor(getThemeColor(com.skyunion.android.base.R.color.gesture_unlock_err_line));
		unlockTip.setText(getString(com.android.skyunion.bonus.R.string.lock_psw_error));
		// 3s后恢复默认提示
		BaseApp.postDelayed(this::showTipAfterError, 3000);
		if (presenter.getLockModel() == 6) {

			shakeNumberView();
		}
	}

	private void showTipAfterError() {
		showUnlockTip();
	}

	private void onPasswordCorrect() {
		// 解锁密码正确
		unlockTip.setTextColor(getThemeColor(com.ikeepapps.android.novasecurity.R.color.unlock_tip_text_color));
		unlockTip.setText(getString(com.android.skyunion.bonus.R.string.lock_psw_ok));
		// The false argument sets this path apart from the fingerprint path, which passes true.
		presenter.onUnlockPassed(this, false);
	}

	private void shakeNumberView() {
		// 数字解锁模式，输入错误抖动
		if (shakeAnimation == null) {
			shakeAnimation = AnimationUtils.loadAnimation(this, com.ikeepapps.android.novasecurity.R.anim.shake);
			shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					numberUnlockView.clearInput(true);
				}
			});
		}
		if (numberUnlockView != null) {
			numberUnlockView.startAnimation(shakeAnimation);
		}
	}

	@Override
	protected void onStop() {
		// 取消抖动动画
		if (shakeAnimation != null) {
			shakeAnimation.cancel();
			shakeAnimation = null;
		}
		super.onStop();

		if (hasStoragePermission) {
			return;
		}

		if (presenter != null) {
			if (presenter.fingerprintEnabled) {
				L.debug("打开相机, 不回到桌面 isToCamera : " + presenter.isToCamera);
			} else {
				presenter.onResume(presenter.recentAppsPressed);
			}
		}

		// An ad-unlock command is posted on the RxBus every time this point is reached.
		RxBus.getInstance().post(new LoadAdUnlockCommand());

		cleanupUnlock();
		L.debug("UNLOCK_ACTIVITY onStop");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both camera flags are cleared on return. resultCode -1 is Activity.RESULT_OK, so a
		// successful capture shows the saved-photo toast, and any other result sets isToCamera
		// back to true.
		presenter.isToCamera = false;
		presenter.fingerprintEnabled = false;

		// The keep-lock flag is the opposite of whether an app is the lock target; onResume sets
		// it again in the same way.
		BaseApp.isKeepLockMode = !presenter.isTopAppLocked();
		L.debug("startCamera resultCode : " + resultCode + " requestCode: " + requestCode);
		if (resultCode == -1) {
			L.debug("startCamera success");

			ToastUtils.showToast(com.android.skyunion.bonus.R.string.toast_camera_photo_lock);
		} else {
			presenter.isToCamera = true;
			L.debug("startCamera fail");
		}
	}

	@Override
	public void onCancel() {
		presenter.onCreate();
	}

	@Override
	public void onDestroy() {
		L.debug("UNLOCK_ACTIVITY onDestroy");
		super.onDestroy();
		System.gc();
	}

	/**
	 * Reports the lock as done, lets the presenter release itself, then detaches every listener
	 * that points back at this activity.
	 */
	private void cleanupUnlock() {
		if (presenter != null) {
			presenter.onLockSucceeded();
			presenter.releaseSelf();
		}

		clearListeners();
	}

	private void clearListeners() {
		unlockToolbar.clearListener();
		if (updateTip != null) {
			updateTip.setOnClickListener(null);
		}
		if (numberUnlockView != null) {
			numberUnlockView.setCallBack(null);
			numberUnlockView.setOnCarmeraListener(null);
		}
		if (gestureUnlockView != null) {
			gestureUnlockView.setCallBack(null);
		}
		if (cameraIcon != null) {
			cameraIcon.setOnClickListener(null);
		}
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		L.debug("UNLOCK_ACTIVITY onNewIntent");
		// Only the stored source and the back label change here; the presenter still has the lock
		// source it was given in initView.
		lockFrom = intent.getStringExtra("lock_from");
		if ("entry_safebox".equals(lockFrom)) {
			backView.setText(com.android.skyunion.bonus.R.string.home_txt_album);
		} else {
			backView.setText(com.android.skyunion.bonus.R.string.applock_txt_title);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.debug("UNLOCK_ACTIVITY onCreate");
	}

	@Override
	protected int getLayoutId() {
		return com.ikeepapps.android.novasecurity.R.layout.activity_unlock_portrait_landscape_layout;
	}

	@Override
	protected void onStart() {
		super.onStart();
		L.debug("UNLOCK_ACTIVITY onStart");
	}

	@RequiresApi
	@Override
	public void onResume() {
		super.onResume();
		L.debug("UNLOCK_ACTIVITY onResume ");
		// lockOnHome is true only between onResume and onPause.
		presenter.lockOnHome = true;
		BaseApp.isKeepLockMode = !presenter.isTopAppLocked();

		// The camera and fingerprint refresh is delayed by 50 ms and then run on the UI thread.
		BaseApp.postDelayed(this::scheduleCameraRefresh, 50);

		presenter.recentAppsPressed = false;

		if (backgroundPermissionPending || lockScreenPermissionPending) {
			handlePermissionPrompt();
		}
		// The toolbar is dismissed on every resume.
		unlockToolbar.dismissToolbar(true);
	}

	private void scheduleCameraRefresh() {
		runOnUiThread(this::refreshCameraState);
	}

	/**
	 * When a camera surface is bound, presenter.onDestroy is called first; fingerprint listening
	 * then starts again. onPause stops that listening.
	 */
	private void refreshCameraState() {
		if (presenter != null) {
			if (cameraSurface != null) {
				presenter.onDestroy();
			}
			presenter.initFingerprintCipher();/*指纹识别监听*/
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		presenter.lockOnHome = false;
		presenter.stopFingerprintListening();
		L.debug("UNLOCK_ACTIVITY onPause");
	}


	/**
	 * 展示被锁应用信息
	 *
	 * @param topAppInfo
	 */
	@Override
	public void showTopAppInfo(TopAppInfo topAppInfo) {
		// The event is recorded only when CommonUtil.shouldReport allows it. The toolbar is hidden
		// while the app info shows.
		if (CommonUtil.shouldReport()) {
			recordUpEvent("ApplockUnlock");
		}
		unlockToolbar.onVisibilityChanged(false);
		// The bundled launcher icon is used when the presenter has no top app, or when the given
		// info lacks an icon or a name. For example, an entry with an icon but an empty name still
		// gets the fallback.
		if (presenter.getTopAppInfo() == null
				|| topAppInfo.appIcon == null
				|| TextUtils.isEmpty(topAppInfo.appName)) {
			// 异常状态下,设置自带图标
			GlideUtils.loadImage(getApplicationContext(), com.ikeepapps.android.novasecurity.R.mipmap.ic_clean_launcher, appIcon);
			if (appIconSecondary != null) {
				GlideUtils.loadImage(getApplicationContext(), com.ikeepapps.android.novasecurity.R.mipmap.ic_clean_launcher, appIconSecondary);
			}
		} else {
			GlideUtils.loadImage(getApplicationContext(), topAppInfo.appIcon, appIcon);
			if (appIconSecondary != null) {
				GlideUtils.loadImage(getApplicationContext(), topAppInfo.appIcon, appIconSecondary);
			}
		}
		// The pretend cover is shown only when the feature is on, and it always shows over the
		// icon just set.
		if (SPHelper.getInstance().getBoolean("setup_pretend", false)) {
			showPretendCover(topAppInfo);
		}
	}

	/**
	 * 解锁完毕
	 */
	@Override
	public void finishUnlock() {
		finish();
		L.debug("UNLOCK_ACTIVITY finish");
	}


	/**
	 * 执行权限引导逻辑
	 */
	private void handlePermissionPrompt() {
		// If both flags are pending, the lock-screen key and title win because they are set last.
		// Both flags are cleared, so onResume does not call this again for the same request.
		String title;
		if (backgroundPermissionPending) {
			title = getString(com.android.skyunion.bonus.R.string.required_permission_3);
			permissionKey = "background_self_start_is_allowed";
			backgroundPermissionPending = false;
		} else {
			title = null;
		}
		if (lockScreenPermissionPending) {
			permissionKey = "the_lock_screen";
			title = getString(com.android.skyunion.bonus.R.string.other_permission_3);
			lockScreenPermissionPending = false;
		}

		if (permissionKey != null && title != null) {
			return;
		}
	}


	@Override
	public void onMoreMenuClick(int menuItem) {
		// 重置指纹提示状态
		resetFingerprintState();
		recordUpEvent("UnlockMenu");
		if (isFinishing()) {
			return;
		}
		presenter.showMoreMenu(this, menuItem);
	}


	/**
	 * 是否隐藏手势轨迹回调方法
	 */
	@Override
	public void onGestureToggled(boolean showGesture) {
		// The argument goes straight to setHidePath: true hides the path and records "Hidetrack",
		// and false shows it and records "Showtrack".
		gestureUnlockView.setHidePath(showGesture);
		if (showGesture) {
			recordUpEvent("Hidetrack");
			ToastUtils.showToast(com.android.skyunion.bonus.R.string.setup_hide_trail);
		} else {
			recordUpEvent("Showtrack");
			ToastUtils.showToast(com.android.skyunion.bonus.R.string.dialog_unlock_show_trail);
		}
	}

	@Override
	public boolean isGesturePath() {
		// Lock model 5 is gesture; any other value, such as 6, is treated as numeric.
		return presenter.getLockModel() == 5;
	}

	// 是否处于指纹解锁类别
	public boolean isFingerprintEnabled() {
		return presenter.isFingerprintMode();
	}

	/**
	 * 解锁方式切换回调
	 */
	@Override
	public void onMenuToggled(boolean fingerprintEnabled) {
		if (fingerprintEnabled) {
			// 防止切换回指纹解锁界面, 指纹状态依然为失败态
			resetFingerprintState();
			// 设置状态
			unlockTip.setVisibility(View.GONE);
			presenter.initFingerprintCipher();
			presenter.setFlagPending(true);
			if (isGesturePath()) {
				if (DeviceUtils.isLandscape(this)) {
					landscapeFingerprintView.setVisibility(View.VISIBLE);
					landscapeGestureView.setVisibility(View.GONE);
				} else {
					if (portraitFingerprintView != null) {
						portraitFingerprintView.setVisibility(View.VISIBLE);
					}
					portraitGestureView.setVisibility(View.GONE);
				}
			} else {
				if (DeviceUtils.isLandscape(this)) {
					landscapeFingerprintView.setVisibility(View.VISIBLE);
					landscapeNumberView.setVisibility(View.GONE);
				} else {
					if (portraitFingerprintView != null) {
						portraitFingerprintView.setVisibility(View.VISIBLE);
					}
					portraitNumberView.setVisibility(View.GONE);
				}
			}
		} else {
			showUnlockUi();
		}
	}

	/**
	 * Reverses onMenuToggled(true): it restores the prompt, clears the pending flag, stops
	 * fingerprint listening, and shows the gesture or number panel for the current orientation. It
	 * also records both the click and the show event for that panel.
	 */
	private void showUnlockUi() {
		// 设置状态
		showUnlockTip();
		unlockTip.setVisibility(View.VISIBLE);
		presenter.setFlagPending(false);
		presenter.stopFingerprintListening();
		if (isGesturePath()) {
			// 切换到Gesture Unlock
			if (presenter.isTopAppLocked()) {
				recordUpEvent("ApplockUnlockGestureIconClick");
				recordUpEvent("ApplockUnlockGestureIconShow");
			} else {
				recordUpEvent("KeepLockUnlockGestureIconClick");
				recordUpEvent("KeepLockUnlockGestureIconShow");
			}
			if (DeviceUtils.isLandscape(this)) {
				landscapeFingerprintView.setVisibility(View.GONE);
				landscapeGestureView.setVisibility(View.VISIBLE);
			} else {
				if (portraitFingerprintView != null) {
					portraitFingerprintView.setVisibility(View.GONE);
				}
				portraitGestureView.setVisibility(View.VISIBLE);
			}
		} else {
			// 切换到Number Unlock
			if (presenter.isTopAppLocked()) {
				recordUpEvent("ApplockUnlockNumIconShow");
				recordUpEvent("ApplockUnlockNumIconClick");
			} else {
				recordUpEvent("KeepLockUnlockNumIconShow");
				recordUpEvent("KeepLockUnlockNumIconClick");
			}
			if (DeviceUtils.isLandscape(this)) {
				landscapeFingerprintView.setVisibility(View.GONE);
				landscapeNumberView.setVisibility(View.VISIBLE);
			} else {
				if (portraitFingerprintView != null) {
					portraitFingerprintView.setVisibility(View.GONE);
				}
				portraitNumberView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onThemeClick() {
		recordUpEvent("ApplockUnlockThemeIconClick");
		finish();
	}

	@Override
	public void onAdIconClick() {
		finish();
	}

	private void onLayoutChanged() {
	}

	private void openSettings(View container) {
	}

	private ImageView vipIcon;

	@Override
	public void onSwitchUnlockMode(boolean showDialog, boolean showGesture) {
		unlockToolbar.refreshToolbar(showDialog);
		UnlockView.reportUnlockEvent("AppLock", showDialog, showGesture);
	}

	@Override
	public void onTrailToggle(boolean isVisible) {
		// The toolbar menu is updated before the trail event is reported.
		unlockToolbar.updateMenuForCallback(isVisible);
		// 手动点击/查看轨迹
		UnlockView.reportHideTrailEvent("AppLock", isVisible);
	}

	@Override
	public BaseActivity getActivity() {
		// showGotItDialog uses this to check whether the activity is finishing.
		return this;
	}
}
