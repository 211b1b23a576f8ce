/*
 * Handles taps on install and uninstall notifications. "extra_is_install" defaults to true. The
 * install path deletes the file at "extra_trash_path" on an IO thread and shows a "Cleaned" toast
 * on the main thread when the deletion reports true. The uninstall path opens MainActivity with
 * intent_param_mode 4.
 */
package com.cylerix.android.keepsafe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.skyunion.bonus.R;
import com.cylerix.android.keepsafe.constants.Constants;
import com.cylerix.android.keepsafe.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.ui.home.MainActivity;
import com.cylerix.android.keepsafe.util.ToastUtils;
import com.skyunion.android.base.common.UserModel;
import com.skyunion.android.base.utils.SPHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class AppInstallNotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        checkUser();
        // Any non-null blocker drops the tap before the click event is reported.
        if (Constants.NOTIFICATION_CLICK_BLOCKER != null) {
            return;
        }
        // A missing extra is treated as an install.
        boolean isInstall = intent.getBooleanExtra("extra_is_install", true);
        String trashPath = intent.getStringExtra("extra_trash_path");
        UpEventUtil.reportEventWithContext(isInstall ? "Install_Notificationbar_Click" : "Uninstall_Notificationbar_Click",
                context);
        if (isInstall) {
            // Any exception thrown while deleting reaches ignoreError, so the user then sees
            // nothing.
            Observable.create((ObservableOnSubscribe<Object>) emitter -> emitDeleteResult(trashPath, emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(AppInstallNotificationClickReceiver::showCleanedToast, AppInstallNotificationClickReceiver::ignoreError);
        } else {
            Intent activityIntent = new Intent(context, MainActivity.class);
            activityIntent.putExtra("intent_param_mode", 4);
            // NEW_TASK is needed because the activity is started from a receiver's context.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(activityIntent);
        }
    }

    private void emitDeleteResult(String trashPath, ObservableEmitter e) throws Exception {
        boolean ret = deleteFile(trashPath);
        e.onNext(ret);
    }

    private static void showCleanedToast(Object result) throws Exception {
        // Only a true result shows the toast; false or null stays silent.
        if (null != result && (Boolean) result) {
            ToastUtils.showToast(R.string.Cleaned);
        }
    }

    private boolean deleteFile(String trashPath) {
        File file = new File(trashPath);
        // A path that no longer exists counts as success, so the toast still shows.
        if (!file.exists()) {
            return true;
        }
        try {
            // File.delete returns false when it cannot delete, for example on a non-empty
            // directory.
            return file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void checkUser() {
        UserModel userModel = SPHelper.getInstance().getObject("user_bean_key", UserModel.class);
        if (null == userModel || TextUtils.isEmpty(userModel.user_id)) {
            return;
        }
    }

    private static void ignoreError(Throwable e) throws Exception {
    }

}
