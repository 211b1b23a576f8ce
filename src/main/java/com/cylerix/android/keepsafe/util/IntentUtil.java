/*
 * Starts the app's screens from any Context, choosing the target from saved preferences, the
 * notification-listener permission, the notification count or leftover clean-up data. Each method
 * builds its own Intent and starts it right away. The trash-clean screens share the extra keys
 * intent_trash_result_size and extra_from, and openFeedback reports through its return value
 * whether anything was opened.
 */
package com.cylerix.android.keepsafe.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cylerix.android.keepsafe.data.ImageCleanFileCache;
import com.cylerix.android.keepsafe.data.model.UselessApk;
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver;
import com.cylerix.android.keepsafe.ui.appmanage.AppManageActivity;
import com.cylerix.android.keepsafe.ui.clean.TrashCleanAnimationActivity;
import com.cylerix.android.keepsafe.ui.clean.TrashCleanGlobalManager;
import com.cylerix.android.keepsafe.ui.clean.TrashCleanResultActivity;
import com.cylerix.android.keepsafe.ui.clean.TrashCleanResultADActivity;
import com.cylerix.android.keepsafe.ui.informationprotection.InformationProtectionActivity;
import com.cylerix.android.keepsafe.ui.informationprotection.InformationProtectionEnableActivity;
import com.cylerix.android.keepsafe.ui.informationprotection.InformationProtectionNotificationListActivity;
import com.cylerix.android.keepsafe.ui.notificationmanage.NotificationCleanActivity;
import com.cylerix.android.keepsafe.ui.notificationmanage.NotificationCleanGuideActivity;
import com.cylerix.android.keepsafe.ui.notificationmanage.NotificationListActivity;
import com.syvitia.libs.feedback.ticket.TicketFeedbackConst;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.common.UserHelper;
import com.skyunion.android.base.utils.PermissionsHelper;
import com.skyunion.android.base.utils.SPHelper;

import java.util.ArrayList;

public class IntentUtil {

    public static void openNotificationCleanGuide(Context context, boolean needClose) {
        NotificationCleanGuideActivity.start(context, needClose);
    }

    /**
     * Goes straight to the list when there are notifications to show or the direct-open flag is
     * saved; otherwise it opens the clean screen.
     */
    public static void openNotificationManage(Context context) {
        if (MainBadgerUtil.Companion.getNotificationCount() > 0 ||
                SPHelper.getInstance().getBoolean("notification_clean_direct_open_list", false)) {
            context.startActivity(new Intent(context, NotificationListActivity.class));
        } else {
            openNotificationClean(context);
        }
    }

    public static void openNotificationClean(Context context) {
        context.startActivity(new Intent(context, NotificationCleanActivity.class));
    }

    /**
     * Without notification-listener access it opens the enable screen; with it, the saved
     * direct-open flag picks the list or the main screen. The permission is checked on the
     * application context, not on the passed one.
     */
    public static void openInformationProtection(Context context) {
        if (PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(), "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")) {
            if (SPHelper.getInstance().getBoolean("information_protection_direct_open_list", false)) {
                context.startActivity(new Intent(context, InformationProtectionNotificationListActivity.class));
            } else {
                context.startActivity(new Intent(context, InformationProtectionActivity.class));
            }
        } else {
            context.startActivity(new Intent(context, InformationProtectionEnableActivity.class));
        }
    }

    public static void openAppManage(Context context) {
        context.startActivity(new Intent(context, AppManageActivity.class));
    }

    /**
     * The trash list goes through a static field instead of an extra, so it must be set before
     * startActivity for the new activity to see it.
     */
    public static void openTrashCleanAnimation(Context context, ArrayList<String> trashList, long size, boolean isCleanRAM, int from) {
        TrashCleanAnimationActivity.sharedTrashList = trashList;
        Intent intent = new Intent(context, TrashCleanAnimationActivity.class);
        intent.putExtra("intent_trash_result_size", size);
        intent.putExtra("is_clean_ram", isCleanRAM);
        intent.putExtra("extra_from", from);
        context.startActivity(intent);
    }

    public static void openTrashCleanResult(Context context, int from, long size) {
        Intent intent = new Intent(context, TrashCleanResultActivity.class);
        intent.putExtra("extra_from", from);
        intent.putExtra("intent_trash_result_size", size);
        context.startActivity(intent);
    }

    /**
     * Because && binds tighter than ||, the page opens when there are obsolete APKs with a size,
     * or non-system apps while no permission is missing, or any cached image. For example, no
     * APKs, three apps, one missing permission and an empty image cache opens nothing. waitTime
     * travels under the size extra key.
     */
    public static void checkCleanState(Context context, long waitTime) {
        UselessApk uselessApk = TrashCleanGlobalManager.getInstance().getUselessApk();
        ArrayList<String> inValidList = PermissionUtilKt.getMissingPermissions(context);
        if (uselessApk != null && uselessApk.getTotalSize() > 0 ||
                AppInstallReceiver.getNonSystemApps().size() > 0 && inValidList.size() <= 0 ||
                !ImageCleanFileCache.INSTANCE.isAllEmpty()) {
            // The second result page lists what is left: obsolete APKs, apps, photos.
            context.startActivity(new Intent(context, TrashCleanResultADActivity.class).putExtra("intent_trash_result_size", waitTime));
        }
    }

    /**
     * Opens ticket feedback only when the VIP entry is enabled and a game id exists, passing the
     * user id and the saved language code; it returns true only in that case.
     */
    public static boolean openFeedback(Context context) {
        if (ConfigUtilKt.isVipFeedbackEntryEnabled()) {
            final String gameId = AppUtilsKt.getGameId(context);
            if (!TextUtils.isEmpty(gameId)) {
                TicketFeedbackConst.openTicketFeedback(context, UserHelper.getUserId(), gameId, null, LocalManageUtil.getLanguageCode(BaseApp.getInstance().getContext()));
                return true;
            }
        }
        return false;
    }
}
