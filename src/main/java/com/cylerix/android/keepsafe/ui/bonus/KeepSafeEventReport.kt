/*
 * Turns the bonus library's report callbacks into analytics events. eventReport maps integer
 * codes, while reportStatus and reportError map task-type strings, and all three pass their result
 * to reportEvent, which sends it through UserEventUtil. reportEvent drops any empty action, so
 * unmapped codes and types, and the branches left empty, log nothing. reportFinish ignores its
 * call.
 */
package com.cylerix.android.keepsafe.ui.bonus

import android.text.TextUtils
import com.android.skyunion.bonus.util.BonusEventReport
import com.cylerix.android.keepsafe.statistics.UserEventUtil

class KeepSafeEventReport: BonusEventReport {
    /**
     * Picks the call by name: a null or empty name gives logEvent(action), and any other name
     * gives logSubBehavior(action, name).
     */
    private fun reportEvent(action: String, name: String?) {
        if (TextUtils.isEmpty(action)) {
            return
        }
        if (TextUtils.isEmpty(name)) {
            UserEventUtil.logEvent(action)
        } else {
            // Reached only with a non-null, non-empty name, because TextUtils.isEmpty treats null
            // as empty.
            UserEventUtil.logSubBehavior(action, name!!)
        }
    }

    override fun eventReport(type: Int, name: String?) {
        // Starts empty, so type 1 and any code outside 2..17 fall through to reportEvent and are
        // dropped.
        var action = ""
        when (type) {
            2 -> action = "Earn_History_Click"
            3 -> action = "Earn_Exchange_Click"
            4 -> action = "Earn_FAQ_Click"
            5 -> action = "History_Show"
            6 -> action = "History_HistoryGet_Tab_Click"
            7 -> action = "History_HistoryExchange_Tab_Click"
            8 -> action = "Exchange_Pop_Show"
            9 -> action = "Exchange_Exchange_Click"
            10 -> action = "Exchange_ChangeAccount_Click"
            11 -> action = "BindPaypal_Show"
            12 -> action = "Exchange_ConfirmExchange_OK"
            13 -> action = "Me_BindInfo_Show"
            14 -> action = "Me_BindInfo_ChangeAccount_Click"
            15 -> action = "Task_Show"
            16 -> action = "Task_DoubleClick"
            17 -> action = "Task_Confire"
            else -> {
            }
        }
        // The caller's name is passed on unchanged: eventReport(3, "x") logs sub-behavior "x"
        // under Earn_Exchange_Click, while eventReport(3, null) logs the plain event.
        reportEvent(action, name)
    }

    override fun reportStatus(type: String, isTaskDone: Boolean, isOnetimeTask: Boolean) {
        var event = ""
        // Never assigned, so every reportStatus event goes through logEvent without a sub-behavior
        // name.
        var pageName: String? = null
        // isTaskDone picks the _Show name when true and the _Click name when false; for example,
        // ("run_app", true) logs Earn_Mission_DailyOpen_Show. exec_cpu_cooldown,
        // client_type_tab_bonus_20200825 and finish_all_task keep the empty event and log nothing,
        // and isOnetimeTask is not read.
        when (type) {
            "exec_clean_up" -> event = if (isTaskDone) {
                "Earn_Mission_JunkFile_Show"
            } else {
                "Earn_Mission_JunkFile_Click"
            }
            "exec_speed_up" -> event = if (isTaskDone) {
                "Earn_Mission_PhoneBoost_Show"
            } else {
                "Earn_Mission_PhoneBoost_Click"
            }
            "exec_cpu_cooldown" -> {
            }
            "get_perm_autostart" -> event = if (isTaskDone) {
                "Earn_Mission_AutoStart_Show"
            } else {
                "Earn_Mission_AutoStart_Click"
            }
            "view_video_ads" -> event = if (isTaskDone) {
                "Earn_Mission_WatchVideo_Show"
            } else {
                "Earn_Mission_WatchVideo_Click"
            }
            "get_perm_storage" -> event = if (isTaskDone) {
                "Earn_Mission_StoragePermission_Show"
            } else {
                "Earn_Mission_StoragePermission_Click"
            }
            "run_app" -> event = if (isTaskDone) {
                "Earn_Mission_DailyOpen_Show"
            } else {
                "Earn_Mission_DailyOpen_Click"
            }
            "exec_security_scan" -> event = if (isTaskDone) {
                "Earn_Mission_SafetyScan_Show"
            } else {
                "Earn_Mission_SafetyScan_Click"
            }
            "exec_power_saving" -> event = if (isTaskDone) {
                "Earn_Mission_SavePower_Show"
            } else {
                "Earn_Mission_SavePower_Click"
            }
            "get_perm_readotherapps" -> event = if (isTaskDone) {
                "Earn_Mission_AppUsagePermission_Show"
            } else {
                "Earn_Mission_AppUsagePermission_Click"
            }
            "client_type_tab_bonus_20200825" -> {
            }
            "finish_all_task" -> {
            }
            "comment_praise" -> event = if (isTaskDone) {
                "Earn_Mission_RateMe_Show"
            } else {
                "Earn_Mission_RateMe_Click"
            }
            else -> {
            }
        }
        reportEvent(event, pageName)
    }

    /**
     * Logs a Done event with the task as the sub-behavior name. The clean-up, power-saving, video,
     * open, scan and speed-up types use Earn_Daily_Misson_Done, while the three permission types
     * and comment_praise use Earn_Once_Misson_Done.
     */
    override fun reportError(type: String) {
        when (type) {
            "exec_clean_up" -> reportEvent(
                "Earn_Daily_Misson_Done",
                "JunkFile"
            )
            "exec_cpu_cooldown" -> {
                // reportEvent drops an empty action, so these three types log nothing; types with
                // no branch are ignored too.
                reportEvent("", null)
            }
            "client_type_tab_bonus_20200825" -> {
                reportEvent("", null)
            }
            "finish_all_task" -> {
                reportEvent("", null)
            }
            "exec_power_saving" -> {
                reportEvent("Earn_Daily_Misson_Done", "SavePower")
            }
            "view_video_ads" -> reportEvent(
                "Earn_Daily_Misson_Done",
                "WatchVideo"
            )
            "get_perm_storage" -> reportEvent(
                "Earn_Once_Misson_Done",
                "StoragePermission"
            )
            "get_perm_readotherapps" -> reportEvent("Earn_Once_Misson_Done", "AppUseagePermisson")
            "get_perm_autostart" -> reportEvent("Earn_Once_Misson_Done", "AutoStart")
            "run_app" -> reportEvent("Earn_Daily_Misson_Done", "DailyOpen")
            "comment_praise" -> reportEvent("Earn_Once_Misson_Done", "Rate")
            "exec_security_scan" -> reportEvent(
                "Earn_Daily_Misson_Done",
                "Virus"
            )
            "exec_speed_up" -> reportEvent("Earn_Daily_Misson_Done", "Boost")
        }
    }

    /**
     * Left empty, so finish reports produce no event.
     */
    override fun reportFinish(type: String, isTaskDone: Boolean, hasUnFInishedItems: Boolean) {

    }
}
