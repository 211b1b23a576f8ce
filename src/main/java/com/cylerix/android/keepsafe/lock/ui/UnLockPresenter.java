/*
 * Runs the logic behind the unlock screen. initWithIntent reads the launch extras into fields:
 * source, status, top app, open action, stop-lock action and recent app. When the user passes,
 * onUnlockPassed and handleUnlockIntent choose what follows: relock state, a launched screen,
 * stopping the lock, or just finishing. Fingerprint support creates an AndroidKeyStore key,
 * prepares a cipher and listens for authentication, forwarding each result to the view. Camera
 * bytes are written to the intruder folder on an io thread, and the saved path is stored in
 * preferences. initWithIntent must run first because it creates localAppDao and topAppInfo, which
 * later calls use.
 */
package com.cylerix.android.keepsafe.lock.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import androidx.annotation.RequiresApi;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.android.skyunion.bonus.R;
import com.android.skyunion.component.ComponentFactory;
import com.cylerix.android.keepsafe.command.ExitCommand;
import com.cylerix.android.keepsafe.command.RecentappsCommand;
import com.cylerix.android.keepsafe.constants.Constants;
import com.cylerix.android.keepsafe.lock.command.BluetoothDisableFailCommand;
import com.cylerix.android.keepsafe.lock.command.BluetoothEnableFailCommand;
import com.cylerix.android.keepsafe.lock.command.ResetLockCommand;
import com.cylerix.android.keepsafe.lock.command.ShortcutToOpenCommand;
import com.cylerix.android.keepsafe.lock.command.SuccessCommand;
import com.cylerix.android.keepsafe.lock.command.WifiDisableFailCommand;
import com.cylerix.android.keepsafe.lock.command.WifiEnableFailCommand;
import com.cylerix.android.keepsafe.lock.data.local.helper.LocalAppDaoHelper;
import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.cylerix.android.keepsafe.lock.data.model.TopAppInfo;
import com.cylerix.android.keepsafe.lock.dialog.MoreUnLockDialog;
import com.cylerix.android.keepsafe.lock.service.LockService;
import com.cylerix.android.keepsafe.lock.ui.applock.AppLockActivity;
import com.cylerix.android.keepsafe.lock.view.UnlockToolbar;
import com.cylerix.android.keepsafe.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.ui.home.MainActivity;
import com.cylerix.android.keepsafe.ui.notificationmanage.NotificationListActivity;
import com.cylerix.android.keepsafe.util.ToastUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.skyunion.android.base.ActivityManager;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.BasePresenter;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.utils.BitmapUtil;
import com.skyunion.android.base.utils.DeviceUtils;
import com.skyunion.android.base.utils.FacebookUtil;
import com.skyunion.android.base.utils.FileProvider7;
import com.skyunion.android.base.utils.FileUtils;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.LockUtil;
import com.skyunion.android.base.utils.PathUtils;
import com.skyunion.android.base.utils.PermissionsHelper;
import com.skyunion.android.base.utils.SPHelper;
import com.skyunion.android.base.utils.TimeUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import rx.Observable;
import rx.Subscriber;

public class UnLockPresenter extends BasePresenter<UnLockContract.View> {
  /**
   * Camera JPEG bytes are routed into saveIntruderPhoto through this callback.
   */
  public UnLockPresenter(Context context, UnLockContract.View view) {
    super(context, view);

    pictureCallback = (s, camera) -> UnLockPresenter.this.saveIntruderPhoto(s, camera);
    skipLockCheck = false;
  }

  /**
   * Recreated on each startFingerprintListening call and dropped by releaseSelf.
   */
  private FingerprintManagerCompat.AuthenticationCallback authCallback;
  private KeyStore keyStore;
  private CancellationSignal cancellationSignal;
  private FingerprintManagerCompat fingerprintManager;
  private boolean fingerprintErrored = false;
  /**
   * When true, the next onResume does not mark the top app unlocked. onResume always resets it to
   * false.
   */
  boolean skipLockCheck;
  public boolean isToCamera = false;
  /**
   * Falls back to 5 when no model has been saved. onUnlockPassed persists it under
   * "current_lock_model_key".
   */
  public int lockModel;
  private long unlockStartTime;
  public boolean toolbarShown = false;
  public boolean fingerprintEnabled = false;
  private TopAppInfo topAppInfo;
  private LocalAppDaoHelper localAppDao;
  /**
   * True when the intent carried a top app, or when it had no top app but had a status. False for
   * sources 10002 and 10003, or when there is no status.
   */
  private boolean topAppLocked;

  private String intentStatus;

  private Intent unlockIntent;

  private String stopLockAction;
  boolean recentAppsPressed = false;
  private String recentApp;
  /**
   * Copied from the "intetn_from" extra. Bundle.getInt yields 0 when that key is absent. With
   * 10001, handleUnlockIntent finishes without launching anything.
   */
  private int fromSource;

  private int count = 0;

  /**
   * When set, onResume sends the user to the home screen unless a camera flow is involved.
   */
  public boolean lockOnHome = false;
  boolean pendingFlag;
  private String lockFrom;
  /**
   * Acts as a one-shot switch. onUnlockPassed clears it and routes to the safe box or
   * AppLockActivity instead of the normal handling. While set, initWithIntent skips the page-show
   * event.
   */
  private boolean needReturn = false;
  private String openAction;

  private Camera.AutoFocusCallback autoFocusCallback = (success, camera) -> onAutoFocus(success, camera);
  private Camera.PictureCallback pictureCallback;

  public void setNeedReturn(boolean needReturn) {
    this.needReturn = needReturn;
  }

  public boolean isNeedReturn() {
    return needReturn;
  }

  public void setLockFrom(String mFrom) {
    lockFrom = mFrom;
  }

  public void onCreate() {

  }

  public void onDestroy() {

  }

  /**
   * Each subscription is bound to the view's lifecycle, so it ends with the screen. viewRef.get()
   * must be non-null when this is called.
   */
  public void registerRxBusEvents() {
    RxBus.getInstance()
        .toObservable(ResetLockCommand.class)
        .compose(viewRef.get().bindToLifecycle())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((Consumer<ResetLockCommand>)command -> UnLockPresenter.this.onResetLockCommand(command));

    // Errors from this stream are swallowed, leaving recentAppsPressed as it was.
    RxBus.getInstance()
        .toObservable(RecentappsCommand.class)
        .compose(viewRef.get().bindToLifecycle())
        .subscribe(command -> UnLockPresenter.this.onRecentAppsCommand(command), e -> ignoreErrorSilently(e));

    RxBus.getInstance()
        .toObservable(ExitCommand.class)
        .compose(viewRef.get().bindToLifecycle())
        .subscribe(command -> UnLockPresenter.this.onExitCommand(command), e -> logError(e));
  }

  private static void ignoreErrorSilently(Throwable throwable) throws Exception {
  }

  /**
   * The command's model is written first and then overwritten by the saved preference, so the
   * saved value is what remains. For example, a command carrying 3 with a preference of 1 leaves
   * lockModel at 1.
   */
  private void onResetLockCommand(ResetLockCommand command) throws Exception {
    lockModel = command.getLockModel();
    L.log("RestLockCommand mCurrentUnLockType = " + lockModel);
    setLockModel(SPHelper.getInstance().getInt("current_lock_model_key", 5));

    if (viewRef == null || viewRef.get() == null) {
      return;
    }
    viewRef.get().onResetLock();
  }

  private void onRecentAppsCommand(RecentappsCommand command) throws Exception {
    L.log(this.getClass().getName() + "   RecentappsCommand");
    recentAppsPressed = true;
  }

  /**
   * Relocks the top app when lock_property is 2. It then closes the activity for request code 203
   * and every activity tracked by ActivityManager.
   */
  private void onExitCommand(ExitCommand command) throws Exception {
    L.log("home key down");
    saveLockProperty();
    if (viewRef == null || viewRef.get() == null) {
      return;
    }
    viewRef.get().getActivity().finishActivity(203);
    ActivityManager.getInstance().finishAll();
  }

  private static void logError(Throwable throwable) throws Exception {

    L.log(throwable.getMessage());
  }

  /**
   * The dialog is dismissed only if it is attached. With fingerprintManager cleared,
   * startFingerprintListening will not authenticate again until initCipher runs.
   */
  public void releaseSelf() {
    if (moreDialog != null) {
      if (moreDialog.isAdded()) {
        moreDialog.dismiss();
      }
      moreDialog = null;
    }
    L.log("UNLOCK_ACTIVITY releaseSelf");
    this.topAppInfo = null;

    this.keyStore = null;
    this.authCallback = null;
    this.fingerprintManager = null;
    this.cancellationSignal = null;
    this.surfaceHolder = null;

    System.gc();
  }

  /**
   * Requires both the user's fingerprint switch and hardware availability.
   */
  public boolean isFingerprintMode() {
    return SPHelper.getInstance().getBoolean("switch_fingerprint_status", false)
        && DeviceUtils.isFingerprintAvailable();
  }

  public boolean isToolbarShown() {
    return UnlockToolbar.isFingerprintEnabled();
  }

  @TargetApi(
      Build.VERSION_CODES.M)
  private void initKeyStore() {
    // Creates the AES key "default_key" in CBC mode with PKCS7 padding, and the key requires user
    // authentication. Any failure is only logged, so keyStore may stay null or unloaded and
    // initCipher then fails inside its own try.
    try {
      keyStore = KeyStore.getInstance("AndroidKeyStore");
      keyStore.load(null);
      KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
      keyGenerator.init(new KeyGenParameterSpec.Builder("default_key",
          KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
          .setBlockModes("CBC")
          .setUserAuthenticationRequired(true)
          .setEncryptionPaddings("PKCS7Padding")
          .build());
      keyGenerator.generateKey();
    } catch (Exception e) {
      L.log("指纹 initKye err :" + e.getMessage());
    }
  }

  @TargetApi(
      Build.VERSION_CODES.M)
  private void initCipher() {
    // fingerprintManager is fetched before anything that can throw. Listening starts only after
    // the cipher initialises, so any key or cipher failure skips listening.
    try {
      fingerprintManager = FingerprintManagerCompat.from(BaseApp.getInstance().getContext());
      SecretKey key =
          (SecretKey) keyStore.getKey("default_key", null);
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
      cipher.init(Cipher.ENCRYPT_MODE, key);
      startFingerprintListening();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Resets fingerprintCancelled so errors from this new session reach the view again. It also
   * creates a fresh cancellation signal each call.
   */
  @RequiresApi(api = Build.VERSION_CODES.M)
  public void startFingerprintListening() {
    if (!SPHelper.getInstance().getBoolean("switch_fingerprint_status", false)) {
      return;
    }
    if (!DeviceUtils.isFingerprintAvailable()) {
      return;
    }
    fingerprintCancelled = false;
    cancellationSignal = new CancellationSignal();
    authCallback = new FingerprintManagerCompat.AuthenticationCallback() {
      @Override
      public void onAuthenticationError(int errorCode, CharSequence errString) {
        fingerprintErrored = true;
        L.log("UNLOCK_ACTIVITY AuthenticationCallback onAuthenticationError errorCode :" +
            errorCode );
        // The view hears only error code 7, and only when stopFingerprintListening has not
        // cancelled this session.
        if (!fingerprintCancelled && errorCode == 7 && viewRef != null && viewRef.get() != null) {
          viewRef.get().onFingerprintError();
        }
      }

      @Override
      public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        super.onAuthenticationHelp(helpCode, helpString);
      }

      @Override
      public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        L.log("AuthenticationCallback onAuthenticationSucceeded :");
        if (viewRef != null && viewRef.get() != null) {
          viewRef.get().onFingerprintSucceeded();
        }
      }

      @Override
      public void onAuthenticationFailed() {
        L.log("AuthenticationCallback onAuthenticationFailed :");
        if (viewRef != null && viewRef.get() != null) {
          viewRef.get().onFingerprintFailed();
        }
      }
    };
    // Authenticates only once initCipher has set fingerprintManager. The call passes no crypto
    // object, flags 0 and no handler.
    if (fingerprintManager != null) {
      fingerprintManager.authenticate((FingerprintManagerCompat.CryptoObject) null, 0, cancellationSignal,
          authCallback, null);
    }
  }

  /**
   * Does nothing when the switch is off. fingerprintCancelled is set only when a live signal
   * existed to cancel.
   */
  public void stopFingerprintListening() {
    try {
      if (!SPHelper.getInstance().getBoolean("switch_fingerprint_status", false)) {
        return;
      }
      if (cancellationSignal != null) {
        cancellationSignal.cancel();
        cancellationSignal = null;
        fingerprintCancelled = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  private boolean fingerprintCancelled;

  /**
   * Order matters: initCipher reads the key that initKeyStore has just generated.
   */
  public void initFingerprintCipher() {
    if(!SPHelper.getInstance().getBoolean("switch_fingerprint_status", false)){
        return;
    }
    if (!DeviceUtils.isFingerprintAvailable()) {
      return;
    }
    initKeyStore();
    initCipher();
    L.log("unlockActivity initCipher");
  }

  /**
   * Writing and compression run on an RxJava 1 io scheduler. The path returned by compressImage,
   * which receives 30, is stored as "find_intruder". Failures are only logged.
   */
  private void saveIntruderPhoto(final byte[] data, Camera camera) {
    Observable.<String>create(
        subscriber -> UnLockPresenter.this.writeIntruderPhoto(data, subscriber)
    ).map(s -> UnLockPresenter.this.compressPhoto(s))
        .subscribeOn(rx.schedulers.Schedulers.io())
        .subscribe(s -> UnLockPresenter.this.onPhotoSaved(s), e -> UnLockPresenter.this.onPhotoSaveError(e));
  }

  /**
   * Emits exactly one path and never calls onCompleted.
   */
  private void writeIntruderPhoto(byte[] data, Subscriber subscriber) {
    String path = saveIntruderImage(data);
    subscriber.onNext(path);
  }

  private static String compressPhoto(String path) {
    return BitmapUtil.compressImage(path, 30);
  }

  private static void onPhotoSaved(String path) {
    L.log("保存照片成功 size = " + FileUtils.getFileSize(path));
    SPHelper.getInstance().putString("find_intruder", path);
  }

  private static void onPhotoSaveError(Throwable throwable) {
    L.log(throwable.getMessage());
  }

  public String getIntentStatus() {
    return intentStatus;
  }

  /**
   * Besides sending the analytics events, this stamps unlockStartTime with the current time.
   */
  public void reportAppOpen() {
    L.log("launch  updateEvent");
    FirebaseAnalytics.getInstance(context)
        .logEvent(FirebaseAnalytics.Event.APP_OPEN, null);
    FacebookUtil.logEvent("fb_mobile_activate_app");

    unlockStartTime = System.currentTimeMillis();
  }

  /**
   * Static, so all presenter instances share it. onUnlockPassed sets it and onLockSucceeded clears
   * it at its end. While it is true, onResume skips the go-home step.
   */
  private static boolean cameraReturned;
  SurfaceHolder surfaceHolder;

  /**
   * Persists lockModel before notifying the view, so the next screen reads the chosen model.
   */
  public void onUnlockPassed(Context context, boolean isToolbarShown) {
    cameraReturned = true;

    SPHelper.getInstance().putInt("current_lock_model_key", lockModel);

    if (viewRef != null && viewRef.get() != null) {
      viewRef.get().onUnlockStart();
    }

    if (needReturn) {
      needReturn = false;
      // lockFrom is dereferenced here, so setLockFrom must have been called whenever needReturn is
      // true.
      if (lockFrom.equals("entry_safebox")) {
        ComponentFactory.getInstance().getSafeBoxProvider().openSafeBox(BaseApp.getInstance().getContext());
      } else {
        viewRef.get().getActivity().openActivity(AppLockActivity.class);
      }
      viewRef.get().finishUnlock();
      return;
    }

    UpEventUtil.reportEvent("Applock_App_LockPage_Pass");
    handleUnlockIntent(context);
  }

  /**
   * With an empty package name, the checks run in this order: open action, stop-lock action,
   * recent app, source 10001, then a null intentStatus opens the main screen. Each of these
   * returns early. A non-empty package name marks that app unlocked and finishes.
   */
  private void handleUnlockIntent(Context context) {
    if (topAppInfo == null) {
      return;
    }
    if (TextUtils.isEmpty(topAppInfo.getPackageName())) {


      // unlockIntent is the intent given to initWithIntent, so the started activity also receives its
      // extras.
      if (unlockIntent == null) {
        unlockIntent = new Intent();
      }
      unlockIntent.addFlags(
          268435456);

      // For example, an open_action of "action_open_notification" starts NotificationListActivity
      // with the original extras and then finishes.
      if ("action_open_notification".equals(openAction)) {
        unlockIntent.setClass(context, NotificationListActivity.class);
        context.startActivity(unlockIntent);
        if (viewRef != null && viewRef.get() != null) {
          viewRef.get().finishUnlock();
        }
        return;
      } else if ("action_open_savebox".equals(openAction)) {

        // This branch and the next return without calling finishUnlock, so the screen stays open.
        return;
      } else if ("action_open_app_usagestats".equals(openAction)) {

        return;
      }

      // Stopping the lock sets "lock_status_stop" and saves the locked list. It then shows a toast
      // and posts ShortcutToOpenCommand before finishing.
      if (stopLockAction != null) {

        L.log("lockStatus stop lock service");

        SPHelper.getInstance().putBoolean("lock_status_stop", true);
        localAppDao.saveLockedList();

        ToastUtils.showToast(R.string.toast_service_has_close);

        RxBus.getInstance().post(new ShortcutToOpenCommand());
        if (viewRef != null && viewRef.get() != null) {
          viewRef.get().finishUnlock();
        }
        return;
      }

      if (recentApp != null) {
        L.log("recentApp success");

        if (viewRef != null && viewRef.get() != null) {
          viewRef.get().finishUnlock();
        }
        return;
      }

      if (fromSource == 10001) {

        viewRef.get().finishUnlock();
        return;
      }

      if (intentStatus == null) {
        L.log("Main2Activity unlock ");

        unlockIntent.setClass(context, MainActivity.class);

        // The same timestamp goal is kept in two places: the "time_in" preference and the "time"
        // extra on the launch intent.
        SPHelper.getInstance().putLong("time_in", System.currentTimeMillis());
        unlockIntent.putExtra("time", System.currentTimeMillis());
        context.startActivity(unlockIntent);
        // Finish the lock screen shortly after the main screen has been started
        io.reactivex.Observable.just(true)
            .delay(100L, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(b -> UnLockPresenter.this.onDelayedReturn(b), e -> ignoreError(e));
        return;
      }


    } else if (!TextUtils.isEmpty(topAppInfo.getPackageName())) {
      localAppDao.setUnLockByPkg(topAppInfo.getPackageName(), true);
    }
    // This is reached for a non-empty package name, or when intentStatus is non-null and no
    // earlier branch matched.
    if (viewRef != null && viewRef.get() != null) {
      viewRef.get().finishUnlock();
    }
  }

  private void onDelayedReturn(Boolean b) throws Exception {
    if (viewRef != null && viewRef.get() != null) {
      viewRef.get().finishUnlock();
    }
  }

  private static void ignoreError(Throwable throwable) throws Exception {

  }

  /**
   * Sources 10002 and 10003 ask the view to show the unlock page at once. Any other value,
   * including 0 when the key is absent, is stored as given.
   */
  public void initWithIntent(Intent intent) {

    if (!needReturn) {
      UpEventUtil.reportEvent("Applock_App_LockPage_Show");
    }


    unlockIntent = intent;

    if (intent.getExtras() != null) {

      if (intent.getExtras().getInt("intetn_from") == 10001) {
        fromSource = 10001;
      } else if (intent.getExtras().getInt("intetn_from") == 10002) {
        fromSource = 10002;
        viewRef.get().showUnlockPage();
      } else if (intent.getExtras().getInt("intetn_from") == 10003) {
        fromSource = 10003;
        viewRef.get().showUnlockPage();
      } else {
        fromSource = intent.getExtras().getInt("intetn_from");

      }
    }




    reportAppOpen();
    intentStatus = intent.getStringExtra("intent_status_changed_listener");

    localAppDao = new LocalAppDaoHelper(context);

    lockModel = SPHelper.getInstance().getInt("current_lock_model_key", 5);

    // A bad parcelable is caught and leaves topAppInfo null, so the empty TopAppInfo below is used
    // instead.
    try {
      topAppInfo = intent.getParcelableExtra("lock_current_app");
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (topAppInfo == null) {
      topAppInfo = new TopAppInfo();
      if (fromSource == 10002 || fromSource == 10003) {
        topAppLocked = false;
      } else {

        if (intentStatus == null) {
          topAppLocked = false;
        } else {

          topAppLocked = true;
        }
        viewRef.get().showAppLockHint();
      }
    } else {
      // When the "top_app" preference names an app that the DAO knows, its name, package and icon
      // replace the intent's fields. Only then is the info shown.
      L.log("UnlockActivity presenter.init  topapp name = " + getTopAppName());
      topAppLocked = true;
      String packageName = SPHelper.getInstance().getString("top_app", "");
      LocalApp app = localAppDao.findByPackageName(packageName);
      if (app != null) {
        topAppInfo.packageName = app.getPackageName();
        topAppInfo.appName = app.getAppName();
        topAppInfo.appIcon = app.getAppIcon();
        viewRef.get().showTopAppInfo(topAppInfo);
      }
    }

    // Kept for handleUnlockIntent. Only the notification action shows a notice at this point.
    openAction = intent.getStringExtra("open_action");
    if ("action_open_notification".equals(openAction)) {
      viewRef.get().showNotice("HideNotificationsUnlock");
    } else if ("action_open_savebox".equals(openAction)) {
    }

    stopLockAction = intent.getStringExtra("action_stop_lock");

    if (stopLockAction != null) {
      UpEventUtil.reportEventWithContext("NotificationBarLockDeactivatedCick", context);
    }

    L.log("lockStatus unlock presenter stopLockService >>> " + stopLockAction);

    recentApp = intent.getStringExtra("intent_recent_app");
  }

  public boolean isTopAppLocked() {
    return topAppLocked;
  }

  /**
   * All three permissions are needed to open the camera. Otherwise they are requested and the
   * camera is not opened by this call. Any exception is only logged.
   */
  public void checkCameraPermission() {
    try {
      if (PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(),
          "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE",
          "android.permission.READ_EXTERNAL_STORAGE")) {
        openSecretCamera();
      } else {
        L.log("没有相机权限，请求拍照权限。。。");
        PermissionsHelper
            .requestPermissions(viewRef.get().getActivity(), viewRef.get().getActivity(),
                "android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
      }
    } catch (Exception e) {
      L.log(e.getClass().getName() + ":" + e.getMessage());
    }
  }

  /**
   * The photo file is named from the current milliseconds plus ".jpg". isToCamera is set before
   * the camera starts.
   */
  private void openSecretCamera() {

    isToCamera = true;

    photoDir = PathUtils.getRootPath() + File.separator + ".se2ur1tyh1de/KeepSecurityGallery/";
    photoName = System.currentTimeMillis() + ".jpg";
    startCamera(photoDir, photoName);

    L.log("打开私密相机  isToCamera : " + isToCamera);
  }

  private String photoDir;
  private String photoName;

  /**
   * The standard capture intent receives a FileProvider URI in its "output" extra, so the camera
   * app writes into that file. The result returns to the activity with request code 123.
   */
  public void startCamera(String dir, String name) {
    Intent intent = new Intent();
    intent.setAction("android.media.action.IMAGE_CAPTURE");
    intent.addCategory("android.intent.category.DEFAULT");

    File fileDir = DeviceUtils.createFile(dir, name);

    intent.putExtra("output", FileProvider7.getUriForFile(context, fileDir));

    viewRef.get().getActivity().startActivityForResult(intent, 123);
  }

  /**
   * Relocks the top app only when lock_property is 2 (default 1). The DAO is created here because
   * this can run from the exit command before initWithIntent.
   */
  public void saveLockProperty() {
    if (topAppInfo == null || TextUtils.isEmpty(topAppInfo.getPackageName())) {
      return;
    }


    if (SPHelper.getInstance().getInt("lock_property", 1) == 2) {
      if (localAppDao == null) {
        localAppDao = new LocalAppDaoHelper(context);
      }

      localAppDao.setUnLockByPkg(topAppInfo.getPackageName(), false);
    }
  }

  public String getTopAppName() {
    if (topAppInfo != null) {
      return topAppInfo.getPackageName();
    }
    return "";
  }

  public TopAppInfo getTopAppInfo() {
    return topAppInfo;
  }

  /**
   * Relocks only when lock_property is 2 and a package name is known. It always goes home while a
   * view exists.
   */
  public void releaseLock() {

    if (!TextUtils.isEmpty(getTopAppName())) {
      if (SPHelper.getInstance().getInt("lock_property", 1) == 2) {
        if (localAppDao == null) {
          localAppDao = new LocalAppDaoHelper(null);
        }
        localAppDao.setUnLockByPkg(getTopAppName(), false);
      }
    }

    if (viewRef == null || viewRef.get() == null) {
      return;
    }

    LockUtil.goHome(viewRef.get().getActivity());
  }


  /**
   * With lock_property 1 and fingerprint enabled, resuming marks the top app unlocked unless
   * skipLockCheck is set. When no camera is involved and lockOnHome is set, the user is sent home.
   * localAppDao must already exist from initWithIntent.
   */
  public void onResume(boolean isToCamera) {

    if (!TextUtils.isEmpty(getTopAppName())) {
      if (SPHelper.getInstance().getInt("lock_property", 1) == 1) {
        if (!skipLockCheck && fingerprintEnabled) {
          localAppDao.setUnLockByPkg(getTopAppName(), true);
        }
      }
    }
    skipLockCheck = false;

    // The parameter, not the field of the same name, decides this. The field appears only in the
    // log line.
    if (cameraReturned || isToCamera) {
      return;
    }

    L.log("AdView 不是打开相机，" + " 回到桌面" + "   isToCamera : " + this.isToCamera);

    if (viewRef != null && viewRef.get() != null && lockOnHome) {
      LockUtil.goHome(viewRef.get().getActivity());
    }
  }

  /**
   * If the unlock did not pass, a failure command matching intentStatus is posted. If it passed,
   * the code posts SuccessCommand, suspends the matching LockService lock and stamps that record's
   * leftTime. For example, "bluetooth_status_off" after a pass sets bluetoothLockSuspended and
   * updates the "bluetooth" record.
   */
  public void onLockSucceeded() {
    if (!cameraReturned) {
      if (intentStatus != null) {
        if (intentStatus.equals("wifi_status_enable")) {
          RxBus.getInstance().post(new WifiEnableFailCommand());
        }
        if (intentStatus.equals("wifi_status_disable")) {
          RxBus.getInstance().post(new WifiDisableFailCommand());
        }
        if (intentStatus.equals("bluetooth_status_on")) {
          RxBus.getInstance().post(new BluetoothEnableFailCommand());
        }
        if (intentStatus.equals("bluetooth_status_off")) {
          RxBus.getInstance().post(new BluetoothDisableFailCommand());
        }
      }
      return;
    }
    if (intentStatus != null) {
      if (intentStatus.equals("wifi_status_enable")
          || intentStatus.equals("wifi_status_disable")
          || intentStatus.equals("bluetooth_status_on")
          || intentStatus.equals("bluetooth_status_off")) {
        RxBus.getInstance().post(new SuccessCommand());
      }
      if (intentStatus.equals("wifi_status_enable") || intentStatus.equals("wifi_status_disable")) {
        LockService.wifiLockSuspended = true;
        LocalApp wifiLocalApp = localAppDao
            .findByPackageName("wifi");
        if (wifiLocalApp != null) {
          wifiLocalApp.setLeftTime(System.currentTimeMillis());
          localAppDao.updateApp(wifiLocalApp);
        }
      }
      if (intentStatus.equals("bluetooth_status_on") || intentStatus.equals("bluetooth_status_off")) {
        LockService.bluetoothLockSuspended = true;
        LocalApp bluetoothLocalApp = localAppDao
            .findByPackageName("bluetooth");
        if (bluetoothLocalApp != null) {
          bluetoothLocalApp.setLeftTime(System.currentTimeMillis());
          localAppDao.updateApp(bluetoothLocalApp);
        }
      }
    }
    // Clearing this makes the next call report failure unless another unlock passes first.
    cameraReturned = false;
  }

  /**
   * Reloads the model from preferences on every call, replacing any value given to setLockModel.
   */
  public int getLockModel() {
    lockModel = SPHelper.getInstance().getInt("current_lock_model_key", 5);
    return lockModel;
  }

  public boolean isFlagPending() {
    return pendingFlag;
  }

  public void setFlagPending(boolean pendingFlag) {
    this.pendingFlag = pendingFlag;
  }


  MoreUnLockDialog moreDialog;

  public void setLockModel(int lockModel) {
    this.lockModel = lockModel;
  }

  /**
   * The name comes from the TimeUtil timestamp plus "_intruder.jpg". The stream is closed in
   * finally even when the write fails, and an IOException is rethrown unchecked.
   */
  public String saveIntruderImage(byte[] data) {
    try {
      String absolutePath = getIntruderPath(TimeUtil.getTimeStamp() + "_intruder.jpg");
      FileOutputStream fos = new FileOutputStream(absolutePath);
      try {
        fos.write(data);
      } finally {
        fos.close();
      }

      return absolutePath;
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  private String getIntruderPath(String name) {
    return getIntruderDir().getAbsolutePath() + "/" + name;
  }

  /**
   * Creates the whole directory chain when it is missing.
   */
  private File getIntruderDir() {
    File file = new File(Constants.DIR_INTRUDER);

    if (file.exists()) {
      return file;
    }

    file.mkdirs();

    return file;
  }


  /**
   * The dialog and its listener are created once. Later calls reuse them and only replace the
   * arguments carrying status and lockFrom.
   */
  public void showMoreMenu(MoreUnLockDialog.UnlockMoreMenuView.UnlockMoreMenuListener listener,
      int mCurrentStatus) {
    if (moreDialog == null) {
      moreDialog = new MoreUnLockDialog();
      moreDialog.setMenuListener(listener);
    }

    Bundle bundl = new Bundle();
    bundl.putInt("unlock_status", mCurrentStatus);
    bundl.putString("lock_from", lockFrom);
    moreDialog.setArguments(bundl);
    moreDialog.show(viewRef.get().getActivity().getSupportFragmentManager(), MoreUnLockDialog.class.getName());
  }

  private static void onAutoFocus(boolean success, Camera camera) {
  }


}
