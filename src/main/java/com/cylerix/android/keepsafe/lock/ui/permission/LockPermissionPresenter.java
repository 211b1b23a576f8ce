/*
 * Builds the list of app lock permission rows and reacts when one is tapped. loadPermissions
 * always adds the security email row first and the usage access row last, with self-start and
 * background pop-up rows between them only on matching ROMs, so the list holds two to four rows. A
 * tap on a row not yet granted opens the matching settings or email screen. For usage access it
 * may also start a one-second timer that, once no permissions are missing, dismisses the floating
 * guide and reopens the permission page; timer and needReturnToPage are touched both from the
 * timer thread and from BaseApp.post callbacks.
 */
package com.cylerix.android.keepsafe.lock.ui.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.skyunion.bonus.R;
import com.cylerix.android.keepsafe.lock.data.model.PermissionModel;
import com.cylerix.android.keepsafe.lock.ui.security.InputSaveEmailActivity;
import com.cylerix.android.keepsafe.lock.util.LockUtil;
import com.cylerix.android.keepsafe.util.CleanPermissionHelper;
import com.cylerix.android.keepsafe.util.PermissionUtilKt;
import com.cylerix.android.keepsafe.widget.FloatWindow;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.BasePresenter;
import com.skyunion.android.base.utils.DeviceUtils;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.PermissionsHelper;
import com.skyunion.android.base.utils.SPHelper;

import ezy.assist.compat.RomUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LockPermissionPresenter extends BasePresenter<LockPermissionContract.View> {

    /**
     * Non-null while polling runs, which keeps a second timer from starting.
     */
    private Timer timer;
    /**
     * Set on each polling request and cleared once the page has been reopened.
     */
    private boolean needReturnToPage;

    public LockPermissionPresenter(Context appContext, LockPermissionContract.View view) {
        super(appContext, view);
    }

    /**
     * 加载权限
     */
    public void loadPermissions() {
        List<PermissionModel> models = new ArrayList<>();
        PermissionModel email = new PermissionModel();
        email.title = context.getString(R.string.applock_txt_lock13);
        email.description = context.getString(R.string.applock_txt_lock14);
        email.permission = "lock_security_email";
        email.iconResId = com.ikeepapps.android.novasecurity.R.drawable.ic_security_email;
        // Counts as granted once a non-empty secret_email value is stored.
        email.isGranted = !TextUtils.isEmpty(SPHelper.getInstance().getString("secret_email", ""));
        models.add(email);

        // The self-start row appears when any one of these ROM checks passes.
        if (RomUtil.isMiui() || LockUtil.isAutoStartRom() || (DeviceUtils.isVersionedRom() && DeviceUtils.getRomVersion() > 3.1) || DeviceUtils.isSelfStartRom()) {
            PermissionModel selfStartModel = new PermissionModel();
            selfStartModel.title = context.getString(R.string.applock_txt_lock15);
            selfStartModel.description = context.getString(R.string.applock_txt_lock16);
            selfStartModel.permission = "background_self_start_is_allowed";
            selfStartModel.iconResId = com.ikeepapps.android.novasecurity.R.drawable.ic_start_self;
            // Granted state comes from a stored flag, not a system query, and defaults to false.
            selfStartModel.isGranted = SPHelper.getInstance().getBoolean("background_auto_start_is_allowed", false);
            models.add(selfStartModel);
        }
        //显示“允许后台弹窗权限”
        if (((DeviceUtils.isDatedRom() && DeviceUtils.getRomBuildTime() >= 1471449600L) || (DeviceUtils.isVersionedRom() && DeviceUtils.getRomVersion() > 3.1))) {
            // Reached for a dated ROM built at or after the given build time, or for a versioned
            // ROM above 3.1.
            PermissionModel backgroundPopModel = new PermissionModel();
            backgroundPopModel.title = context.getString(R.string.applock_txt_lock6);
            backgroundPopModel.description = context.getString(R.string.applock_txt_lock16);
            backgroundPopModel.permission = "allows_background_pop_up_interface";
            backgroundPopModel.iconResId = com.ikeepapps.android.novasecurity.R.drawable.ic_bg_pop;
            backgroundPopModel.isGranted = PermissionUtilKt.hasBackgroundPopupPermission(context);
            models.add(backgroundPopModel);
        }

        PermissionModel usageStats = new PermissionModel();
        usageStats.title = context.getString(R.string.applock_txt_lock7);
        usageStats.description = context.getString(R.string.applock_txt_lock16);
        usageStats.permission = Manifest.permission.PACKAGE_USAGE_STATS;
        usageStats.iconResId = com.ikeepapps.android.novasecurity.R.drawable.ic_app_visit;
        // Checked against the system on every load, so a change made in settings shows on the next
        // resume.
        usageStats.isGranted = PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(), usageStats.permission);
        models.add(usageStats);

        // Rows are delivered in insertion order, which fixes their order on screen.
        viewRef.get().showPermissions(models);
    }

    /**
     * 处理权限点击
     */
    public void handlePermissionClick(PermissionModel permissionModel) {
        // Granted rows do nothing when tapped.
        if (permissionModel.isGranted) {
            return; //权限 已经获取
        }

        switch (permissionModel.permission) {
            case Manifest.permission.PACKAGE_USAGE_STATS:
                requestUsageStats(); //申请 使用统计读取权限
                // Polling, and with it the automatic return to this page, starts only when
                // background pop-up permission is already held.
                if (PermissionUtilKt.hasBackgroundPopupPermission(context)) {
                    startPermissionPolling();
                }
                break;
            case "background_self_start_is_allowed":
                openSelfStartSettings(); //前往 自启动页面
                break;
            case "lock_security_email":
                openSecurityEmail(); //打开 安全邮箱 页面
                break;
            case "allows_background_pop_up_interface":
                openBackgroundPopupSettings();
                break;
            default:
                break;
        }

    }

    /**
     * 申请访问 使用统计权限
     */
    private void requestUsageStats() {
        // Opens usage access settings from the host activity, then schedules the floating guide to
        // show 500 ms later.
        PermissionsHelper.openUsageAccessSettings(viewRef.get().getHostActivity(), 10086);

        BaseApp.postDelayed(() -> {
            showFloatWindow();
        }, 500L);
    }

    //延时显示权限浮窗
    private void showFloatWindow() {
        // Skips the guide if the host page finished during the delay.
        if (viewRef.get().getHostActivity().isFinishing()) {
            return;
        }

        FloatWindow.INSTANCE.showPermissionView(context);
    }

    /**
     * 开始轮询 获取权限
     */
    private void startPermissionPolling() {
        needReturnToPage = true;
        // A second request while a timer runs only sets needReturnToPage again instead of adding
        // another timer.
        if (null == timer) {
            timer = new Timer();
            // Scheduled with no delay and a 1000 ms period, so the first check runs at once.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Stops polling once the context, view or host page is gone; the cancel goes
                    // through BaseApp.post like the grant handling rather than running on the
                    // timer thread.
                    if (null == context || null == viewRef.get() || viewRef.get().getHostActivity().isFinishing()) {
                        BaseApp.post(() -> {
                            if (null != timer) {
                                timer.cancel();
                                timer = null;
                            }
                        });
                        return;
                    }

                    // Keeps polling while any permission is still missing.
                    if (PermissionUtilKt.getMissingPermissions(context).size() != 0) {
                        return;
                    }

                    //获取权限成功
                    BaseApp.post(() -> {
                        // The grant handling is handed to BaseApp.post rather than run on the
                        // timer thread.
                        onPermissionGranted();
                    });
                }

                private void onPermissionGranted() {
                    // Checked again because the host may have finished between the tick and this
                    // posted call.
                    if (viewRef.get().getHostActivity().isFinishing()) {
                        return;
                    }

                    FloatWindow.INSTANCE.dismissPermissionViewDelayed(context);

                    //停止轮询
                    if (null != timer) {
                        timer.cancel();
                        timer = null;
                    }

                    //自动转跳回 权限页面
                    if (needReturnToPage) {
                        // Clearing the flag before launching means one polling request reopens the
                        // page at most once.
                        needReturnToPage = false;
                        Intent intent = new Intent(context, LockPermissionActivity.class);
                        intent.putExtra("intent_param_mode", 30);

                        viewRef.get().getHostActivity().startActivity(intent);
                    }
                }
            }, 0, 1000);
        }
    }

    //打开 设置页面 允许后台弹窗权限
    private void openBackgroundPopupSettings() {
        // Opens the pop-up permission settings and overlays the matching floating guide; no
        // polling follows, so the row only updates when the page resumes.
        PermissionUtilKt.openBackgroundPopSettings(context);
        FloatWindow.INSTANCE.showPermissionViewBackPop(context);
    }

    //打开安全邮箱页面
    private void openSecurityEmail() {
        Intent intent = new Intent(viewRef.get().getHostActivity(), InputSaveEmailActivity.class);
        intent.putExtra("is_first_setting_email", false);
        viewRef.get().getHostActivity().startActivity(intent);
    }

    //打开自启动页面
    private void openSelfStartSettings() {
        // The user-check callback reloads the rows so the self-start row can show its new state;
        // cancel only logs and reloads nothing.
        CleanPermissionHelper.requestAutoStart(viewRef.get().getHostActivity(), new CleanPermissionHelper.OnUserCheckCallback() {
            @Override
            public void onUserCheck(boolean onUserCheck) {
                L.debug("toOpenSettingsAndShowGuideSelfStart  onUserCheck : " + onUserCheck);
                loadPermissions();
            }

            @Override
            public void onCancel() {
                L.debug("toOpenSettingsAndShowGuideSelfStart  onUserClose");
            }
        });
    }
}
