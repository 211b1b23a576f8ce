package com.cylerix.android.keepsafe.util;

import androidx.annotation.StringRes;

import com.cylerix.android.keepsafe.R;
import com.skyunion.android.base.utils.DeviceUtils;

/**
 * String resources behind the util package's top-level functions (PermissionUtil.kt, SubscriptionUtil.kt),
 * kept in Java so the Kotlin files name no resource themselves.
 */
final class UtilRes {
    /** Dangerous permission groups, in the order of the codes {@link PermissionUtilKt} hands out. */
    static final int[][] PERMISSION_GROUP_RES = {
            {R.string.permission_group_camera, R.string.permission_group_camera_desc},
            {R.string.permission_group_contacts, R.string.permission_group_contacts_desc},
            {R.string.permission_group_location, R.string.permission_group_location_desc},
            {R.string.permission_group_microphone, R.string.permission_group_microphone_desc},
            {R.string.permission_group_phone, R.string.permission_group_phone_desc},
            {R.string.permission_group_sms, R.string.permission_group_sms_desc},
            {R.string.permission_group_storage, R.string.permission_group_storage_desc},
            {R.string.permission_group_calendar, R.string.permission_group_calendar_desc},
            {R.string.permission_group_sensors, R.string.permission_group_sensors_desc},
            {R.string.permission_group_call_log, R.string.permission_group_call_log_desc},
    };

    private UtilRes() {
    }

    /** The usage-access setting as the device's own settings call it. */
    @StringRes
    static int usageName() {
        if (DeviceUtils.isOppo()) return R.string.PhoneBoost_AppUsePermission_OPPO;
        if (DeviceUtils.isVivo()) return R.string.PhoneBoost_AppUsePermission_VIVO;
        if (DeviceUtils.isHuawei()) return R.string.PhoneBoost_AppUsePermission_Huawei;
        if (DeviceUtils.isXiaomi()) return R.string.PhoneBoost_AppUsePermission_MI;
        return R.string.PhoneBoost_AppUsePermission_Samsung;
    }

    @StringRes
    static int accessibilityName() {
        return R.string.permission_name_accessibility;
    }

    @StringRes
    static int backgroundPopName() {
        return R.string.PhoneBoost_HouTaiPermission;
    }

    @StringRes
    static int notificationListenerName() {
        return R.string.permission_name_notification_listener;
    }

    @StringRes
    static int selfStartName() {
        return R.string.permission_name_self_start;
    }

    /** Billing period names by number of months (0 = a week). */
    @StringRes
    static int periodRes(int months) {
        switch (months) {
            case 0:
                return R.string.vip_period_week;
            case 3:
                return R.string.vip_period_quarter;
            case 6:
                return R.string.vip_period_half_year;
            case 12:
                return R.string.vip_period_year;
            default:
                return R.string.vip_period_month;
        }
    }
}
