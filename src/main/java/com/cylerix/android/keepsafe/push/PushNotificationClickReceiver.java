/*
 * Handles a tap on a push notification that carries a redirect type, as built by
 * PushManage.showNotification. It reports a click event, then opens MainActivity with the page
 * extra for type "1" or the URL in BrowserWebActivity for type "2". Type "0" and any other value
 * do nothing more.
 */
package com.cylerix.android.keepsafe.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cylerix.android.keepsafe.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.ui.browser.BrowserWebActivity;
import com.cylerix.android.keepsafe.ui.home.MainActivity;
import com.skyunion.android.base.common.UserModel;
import com.skyunion.android.base.utils.SPHelper;

public class PushNotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String redirectType = intent.getStringExtra("extra_redirect_type");
        String redirectPage = intent.getStringExtra("extra_redirect_page");
        String redirectUrl = intent.getStringExtra("extra_redirect_url");
        // The click is reported before the type check, so every tap is counted, even one that then
        // does nothing.
        UpEventUtil.reportEventWithContext("Notificationbar_Push_Click", context);
        if (TextUtils.isEmpty(redirectType)) {
            return;
        }

        checkUser();

        switch (redirectType) {
            case "0":
                break;
            case "1":
                Intent activityIntent = new Intent(context, MainActivity.class);
                activityIntent.putExtra("extra_jump_page", redirectPage);
                // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP
                // removes any activities above an existing MainActivity.
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(activityIntent);
                break;
            case "2":
                // The browser is opened with an empty title; redirect_page is not used for this
                // type.
                BrowserWebActivity.start(context, "", redirectUrl);
                break;
        }
    }

    public void checkUser() {
        UserModel userModel = SPHelper.getInstance().getObject("user_bean_key", UserModel.class);
        if (null == userModel || TextUtils.isEmpty(userModel.user_id)) {
            return;
        }
    }

}
