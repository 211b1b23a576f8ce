/*
 * Supplies the bonus library's per-task display data, keyed by the same task-type strings that the
 * event reporter and observer use. getIconUrls maps each key to a drawable URI in this app's
 * package, and getTaskDescriptions maps each key to three localized strings. Both maps hold the
 * same fourteen keys. Both are rebuilt on every call from the application context held by BaseApp,
 * so that instance must exist before either is called.
 */
package com.cylerix.android.keepsafe.ui.bonus

import androidx.annotation.StringRes
import androidx.collection.ArrayMap
import com.android.skyunion.bonus.R
import com.skyunion.android.base.BaseApp

object KeepSafeRes {

    /**
     * Resolves against the application context, so the strings follow the locale in effect at the
     * time of the call.
     */
    private fun getStringRes(@StringRes id: Int): String {
        return BaseApp.getInstance().context.getString(id)
    }

    /**
     * Keys absent here, such as client_type_tab_bonus_20200825, get no icon.
     */
    fun getIconUrls(): Map<String, String> {
        val sPackName = "android.resource://${BaseApp.getInstance().context.packageName}/drawable/"
        // A new ArrayMap is built on each call, so a caller may change the result without
        // affecting later calls.
        return ArrayMap<String, String>().apply {
            put("exec_clean_up", "${sPackName}safe_bonus_clean_garbage")
            put("exec_security_scan", "${sPackName}safe_bonus_safe_scan")
            put("exec_speed_up", "${sPackName}safe_bonus_accelerate")
            put("exec_cpu_cooldown", "${sPackName}safe_bonus_cpu_cooldown")
            put("view_video_ads", "${sPackName}safe_bonus_watch_ad_video")
            put("run_app", "${sPackName}safe_bonus_open_myself")
            put("comment_praise", "${sPackName}safe_bonus_praise")
            put("get_perm_autostart", "${sPackName}safe_bonus_boot_self")
            put("get_perm_storage", "${sPackName}safe_bonus_permission_strorage")
            put(
                "get_perm_readotherapps",
                "${sPackName}safe_bonus_permission_app_use_recds"
            )
            put("finish_all_task", "${sPackName}safe_bonus_finish_daily_tasks")
            put("exec_power_saving", "${sPackName}safe_bonus_battery_saving")
            put("first_security_scan", "${sPackName}safe_bonus_first_user_security")
            put("first_speed_up", "${sPackName}safe_bonus_first_user_speed_up")
        }
    }

    /**
     * Declared nullable, but always returns a filled map.
     */
    fun getTaskDescriptions(): MutableMap<String, MutableList<String>>? {
        // Every list is built in the same order: the task string, then the text string, then the
        // operating string.
        return ArrayMap<String, MutableList<String>>().apply {
            put(
                "exec_clean_up", arrayListOf(
                    getStringRes(R.string.MoneyList_JunkFiles_Task),
                    getStringRes(R.string.MoneyList_JunkFiles_Task_Text),
                    getStringRes(R.string.MoneyList_operating_Cleanup)
                )
            )
            put(
                "exec_security_scan", arrayListOf(
                    getStringRes(R.string.MoneyList_Scan_Task),
                    getStringRes(R.string.MoneyList_Scan_Task_Text),
                    getStringRes(R.string.MoneyList_operating_Scan)
                )
            )
            put(
                "exec_speed_up", arrayListOf(
                    getStringRes(R.string.MoneyList_Speed_Task),
                    getStringRes(R.string.MoneyList_Speed_Task_Text),
                    getStringRes(R.string.MoneyList_operating_Speedup)
                )
            )
            put(
                "exec_cpu_cooldown", arrayListOf(
                    getStringRes(R.string.MoneyList_Cpucooling_Task),
                    getStringRes(R.string.MoneyList_Cpucooling_Task_Text),
                    getStringRes(R.string.MoneyList_operating_Cpucool)
                )
            )
            // view_video_ads takes its first two strings from MoneyList_Ad_Task1 and then
            // MoneyList_Ad_Task.
            put(
                "view_video_ads", arrayListOf(
                    getStringRes(R.string.MoneyList_Ad_Task1),
                    getStringRes(R.string.MoneyList_Ad_Task),
                    getStringRes(R.string.MoneyList_operating_Watch)
                )
            )
            put(
                "run_app", arrayListOf(
                    getStringRes(R.string.MoneyList_Log_Task),
                    getStringRes(R.string.MoneyList_Log_Task_Text),
                    getStringRes(R.string.MoneyList_operating_Open)
                )
            )
            put(
                "comment_praise", arrayListOf(
                    getStringRes(R.string.MoneyList_Evaluation_Task),
                    getStringRes(R.string.MoneyList_Evaluation_Task_Text),
                    getStringRes(R.string.MoneyList_operating_comment)
                )
            )
            put(
                "get_perm_autostart", arrayListOf(
                    getStringRes(R.string.MoneyList_Selfstarting_Task),
                    getStringRes(R.string.MoneyList_Selfstarting_Task_Text),
                    getStringRes(R.string.MoneyList_operating_Authorize)
                )
            )
            // This entry and the next reuse the auto-start task's text string as their second
            // element, and share MoneyList_operating_Authorize with get_perm_autostart.
            put(
                "get_perm_storage", arrayListOf(
                    getStringRes(R.string.MoneyList_StoragePermission_Task),
                    getStringRes(R.string.MoneyList_Selfstarting_Task_Text),
                    getStringRes(R.string.MoneyList_operating_Authorize)
                )
            )
            put(
                "get_perm_readotherapps", arrayListOf(
                    getStringRes(R.string.MoneyList_UsePermission_Task),
                    getStringRes(R.string.MoneyList_Selfstarting_Task_Text),
                    getStringRes(R.string.MoneyList_operating_Authorize)
                )
            )
            put(
                "finish_all_task", arrayListOf(
                    getStringRes(R.string.MoneyList_finish_all_Task),
                    getStringRes(R.string.MoneyList_finish_all_Task_Text),
                    getStringRes(R.string.MoneyList_operating_Open)
                )
            )
            put(
                "exec_power_saving", arrayListOf(
                    getStringRes(R.string.MoneyList_PowerSaving_Task),
                    getStringRes(R.string.MoneyList_PowerSaving_Task_Text),
                    getStringRes(R.string.MoneyList_operating_PowerSaving)
                )
            )
            // The two first_ keys take their task and text strings from the Mission_txt resources
            // but reuse the scan and speed-up operating strings.
            put(
                "first_security_scan", arrayListOf(
                    getStringRes(R.string.Mission_txt_15),
                    getStringRes(R.string.Mission_txt_17),
                    getStringRes(R.string.MoneyList_operating_Scan)
                )            )
            put(
                "first_speed_up", arrayListOf(
                    getStringRes(R.string.Mission_txt_16),
                    getStringRes(R.string.Mission_txt_18),
                    getStringRes(R.string.MoneyList_operating_Speedup)
                )

            )
        }
    }
}
