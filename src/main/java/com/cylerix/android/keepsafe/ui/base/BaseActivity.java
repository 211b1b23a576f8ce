/*
 * Base activity for the app's screens, built on RxBaseActivity. It wraps the base context with the
 * locale helper, keeps the screen on and records whether the background-popup permission is
 * granted. It reports each resumed screen to IGGAgent and flushes queued events when the app
 * leaves the foreground or the activity is destroyed. It also owns one lazily created loading
 * dialog shared by showLoading, showLoadingDialog and dismissLoading. When permissions are
 * permanently denied, it shows a dialog that leads to the app's settings page.
 */
package com.cylerix.android.keepsafe.ui.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.cylerix.android.keepsafe.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.statistics.UserEventUtil;
import com.android.skyunion.baseui.LoadingDialog;
import com.cylerix.android.keepsafe.util.LocalManageUtil;
import com.cylerix.android.keepsafe.util.LogUtil;
import com.cylerix.android.keepsafe.util.PermissionUtilKt;
import com.blankj.utilcode.util.PermissionUtils;
import com.syvitia.libs.statistics.IGGAgent;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.RxBaseActivity;
import com.skyunion.android.base.common.UserModel;
import com.skyunion.android.base.common.dialog.CommonDialog;
import com.skyunion.android.base.utils.ApkUtil;
import com.skyunion.android.base.utils.CommonUtil;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.ObjectUtils;
import com.skyunion.android.base.utils.PermissionsHelper;
import com.skyunion.android.base.utils.SPHelper;
import com.skyunion.android.base.utils.Utils;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends RxBaseActivity {
    /**
     * Created on demand and set back to null on dismiss or destroy, so each showing after a
     * dismiss uses a fresh dialog instance.
     */
    private LoadingDialog loadingDialog;

    /**
     * Set once in onCreate from the popup-permission check; nothing in this class updates it
     * later.
     */
    protected boolean hasPopupPermission;
    protected boolean hasStoragePermission;
    /**
     * Full class name, used as the loading dialog's tag and as the log tag.
     */
    public final String className = getClass().getName();
    public final String TAG = getClass().getSimpleName();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context before the activity is set up makes resources resolve through the
        // locale chosen by LocalManageUtil.
        super.attachBaseContext(LocalManageUtil.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keep-screen-on flag is added before super.onCreate, so the window has it from the
        // start.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        hasPopupPermission = PermissionUtilKt.hasBackgroundPopupPermission((Context) this);
        LogUtil.INSTANCE.log(className, "后台弹出权限为:" + hasPopupPermission);
    }


    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setSubPageTitle(getString(R.string.keep_safe_app_name));
        titleBar.setPageLeftBackDrawable(getApplicationContext(), com.android.skyunion.bonus.R.drawable.ic_return);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        L.log(BaseActivity.this.getClass().getName() + "  onrestart");
        // On return to the activity the stored user id, if any, is pushed to CommonUtil again; a
        // missing or empty id leaves it unchanged.
        UserModel model = SPHelper.getInstance().getObject("user_bean_key", UserModel.class);
        if (model != null && !TextUtils.isEmpty(model.user_id)) {
            CommonUtil.setUserId(model.user_id);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app as foreground; nothing in this class resets it.
        BaseApp.isForeground = true;
        IGGAgent.getInstance().trackEvent(getClass().getName());
        L.log("Upload Screen: ----- " + getClass().getSimpleName() + " -----");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Events are flushed only when the whole app has gone to the background, not when moving
        // between its own screens.
        if (!ApkUtil.isAppForeground(this.getApplicationContext())) {
            IGGAgent.getInstance().flushEvents();
        }
    }

    @Override
    public void onDestroy() {
        // The flush runs before super.onDestroy, while the activity is still whole.
        IGGAgent.getInstance().flushEvents();
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
        // The isRegistered check means this works whether or not a subclass registered with
        // EventBus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void showLoading() {
        ensureLoadingDialog();
        // A finishing activity still gets the dialog object created, but it is not shown.
        if (isFinishing())
            return;
        showLoadingDialog(className);
    }

    protected void showLoadingDialog(String tag) {
        ensureLoadingDialog();
        if (isFinishing())
            return;
        // ensureLoadingDialog above guarantees the dialog exists at this point.
        if (loadingDialog.isAdded())
            return;
        // Reached only when the dialog is not yet added, so repeated calls before a dismiss do not
        // add the same fragment twice.
        loadingDialog.show(getSupportFragmentManager(), tag);
    }

    public void dismissLoading() {
        // dismissAllowingStateLoss also works after the activity's state is saved; clearing the
        // field makes the next showLoading build a new dialog.
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }

    /**
     * Creates the loading dialog only when none exists.
     */
    private void ensureLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog();
        }
    }

    @Deprecated
    public void recordUpEvent(String des) {
        UpEventUtil.reportEventWithContext(des, this);
    }

    public void recordUserEvent(String des) {
        UserEventUtil.logEventWithContext(des, this);
    }

    @Override
    public void onBackClick() {
        try {
            // Calls the base handler and then onBackPressed; any exception is printed rather than
            // crashing the activity.
            super.onBackClick();
            onBackPressed();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void onPermissionsDenied(int requestCode, List<String> deniedPermissions) {
        L.log("onFailed requestCode " + requestCode);
        // Calls that CommonUtil.isFastDoubleClick reports as coming too close together return
        // early, so bursts of denials show no extra dialogs.
        if (CommonUtil.isFastDoubleClick()) {
            return;
        }

        if (ObjectUtils.isEmpty(deniedPermissions)) {
            return;
        }

        // 用户选择不再提示后，提醒用户去开启
        if (PermissionsHelper.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            // The dialog text depends only on the first denied permission: camera, read or write
            // storage, or a generic message otherwise.
            if (deniedPermissions.size() > 0) {
                L.log("deniedPermissions.get(0)  == " + deniedPermissions.get(0));
                if (Manifest.permission.CAMERA.equals(deniedPermissions.get(0))) {
                    commonDialog = new CommonDialog(getString(com.android.skyunion.bonus.R.string.please_open_camera_permission,
                            Utils.getAppName(BaseActivity.this)),
                            getString(com.android.skyunion.bonus.R.string.permission_setting),
                            getString(com.android.skyunion.bonus.R.string.permission_cancel),
                            (view) -> PermissionUtils.launchAppDetailsSettings());
                } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(deniedPermissions.get(0)) ||
                        Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(deniedPermissions.get(0))) {
                    IGGAgent.getInstance().trackEvent("StoragePermissionsDialogShow");
                    // The storage dialog also tracks its showing and which of its two buttons is
                    // pressed.
                    commonDialog = new CommonDialog(getString(com.android.skyunion.bonus.R.string.please_open_storage_permission,
                            Utils.getAppName(BaseActivity.this)),
                            getString(com.android.skyunion.bonus.R.string.permission_setting),
                            getString(com.android.skyunion.bonus.R.string.permission_cancel),
                            (view) -> {
                                IGGAgent.getInstance().trackEvent("StoragePermissionsDialogSetupClick");
                                PermissionUtils.launchAppDetailsSettings();
                            }, (view) -> {
                        IGGAgent.getInstance().trackEvent("StoragePermissionsDialogCancelClick");
                    }
                    );
                } else {
                    commonDialog = new CommonDialog(getString(com.android.skyunion.bonus.R.string.dialog_permisson_faile_desc),
                            getString(com.android.skyunion.bonus.R.string.permission_setting),
                            getString(com.android.skyunion.bonus.R.string.permission_cancel),
                            (view) -> PermissionUtils.launchAppDetailsSettings());
                }

            }
            // The dialog is not shown once the activity is finishing, so no fragment transaction
            // is started on a closing activity.
            if (commonDialog != null) {
                if (!isFinishing()) {
                    commonDialog.show(getSupportFragmentManager(), "");
                }
            }
        }
    }

}
