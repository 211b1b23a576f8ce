/*
 * Handles taps on the update notification posted by UpdateNotificationHelper. It reads the type
 * extra that the helper put into the broadcast, then either opens MainActivity with a flag asking
 * it to check for an upgrade, or sends the user to this app's market page.
 */
package com.cylerix.android.keepsafe.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cylerix.android.keepsafe.statistics.UserEventUtil;
import com.cylerix.android.keepsafe.ui.home.MainActivity;
import com.skyunion.android.base.common.UserModel;
import com.skyunion.android.base.utils.CommonUtil;
import com.skyunion.android.base.utils.SPHelper;

public class UpdateNotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //点击开启主界面
        checkUserLogin();
        // A missing extra defaults to UPDATE_TYPE_UPDATE_SHOW, so a broadcast without a type still
        // opens the main screen. Any value other than the two constants does nothing.
        int mType = intent.getIntExtra(UpdateNotificationHelper.EXTRA_UPDATE_TYPE,
                UpdateNotificationHelper.UPDATE_TYPE_UPDATE_SHOW);
        if (mType == UpdateNotificationHelper.UPDATE_TYPE_UPDATE_SHOW) {
            Intent intentActivity = new Intent(context, MainActivity.class);
            intentActivity.putExtra("extra_check_upgrade", true);
            // NEW_TASK is needed because a receiver's Context is not an Activity. CLEAR_TOP brings
            // an existing MainActivity forward by clearing the activities above it.
            intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            UserEventUtil.logSubBehavior("Launched_App", "fromPUSH");
            context.startActivity(intentActivity);
        } else if (mType == UpdateNotificationHelper.UPDATE_TYPE_NEW_VERSION_SHOW) {
            CommonUtil.openMarket(context, context.getPackageName());

        }
    }

    public static void checkUserLogin(){
        UserModel userModel = SPHelper.getInstance().getObject("user_bean_key", UserModel.class);
        if (userModel != null) {
            TextUtils.isEmpty(userModel.user_id);
        }
    }
}
