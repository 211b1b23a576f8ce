/*
 * Reacts to the system-dialogs-closing broadcast by reading its "reason" extra. For the home key
 * it clears the "first_main" flag, dismisses the permission, guide, auto-start and user-report
 * floating windows, and logs a CrashEvent. For recent apps or the fs_gesture reason it dismisses
 * the same windows except the user report. It then posts a RecentappsCommand, unless the press
 * counts as a fast double click on MIUI.
 */
package com.cylerix.android.keepsafe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cylerix.android.keepsafe.command.RecentappsCommand;
import com.cylerix.android.keepsafe.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.statistics.event.CrashEvent;
import com.cylerix.android.keepsafe.widget.FloatWindow;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.utils.CommonUtil;
import com.skyunion.android.base.utils.DeviceUtils;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.SPHelper;

/**
 * @Description: Home监听器
 */
public class HomeWatcherReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        L.log("intentAction =" + intentAction);
        if (TextUtils.equals(intentAction, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra("reason");
            L.log("reason =" + reason);
            // TextUtils.equals handles a null reason, which simply matches neither branch.
            if (TextUtils.equals("homekey", reason)) {
                SPHelper.getInstance().putBoolean("first_main", false);
                //移除权限悬浮框
                FloatWindow.INSTANCE.dismissPermissionViewDelayed(context);
                FloatWindow.INSTANCE.dismissPermissionViewBackPopDelayed(context);
                FloatWindow.INSTANCE.dismissGuideFloat(context);
                FloatWindow.INSTANCE.dismissOtherAutoStartPermission(context);
                FloatWindow.INSTANCE.dismissUserReport();
                UpEventUtil.logBaseEvent(new CrashEvent());
            } else if (TextUtils.equals("recentapps", reason) || TextUtils.equals("fs_gesture", reason)) {
                FloatWindow.INSTANCE.dismissPermissionViewDelayed(context);
                FloatWindow.INSTANCE.dismissPermissionViewBackPopDelayed(context);
                FloatWindow.INSTANCE.dismissGuideFloat(context);
                FloatWindow.INSTANCE.dismissOtherAutoStartPermission(context);
                L.log(" RecentappsCommand  recentapps clicked");
                // Both tests must hold to skip the post, so devices other than MIUI always receive
                // RecentappsCommand.
                if (CommonUtil.isFastDoubleClick() && DeviceUtils.isMiui()) {
                    return;
                }
                RxBus.getInstance().post(new RecentappsCommand());
            }
        }
    }

}
