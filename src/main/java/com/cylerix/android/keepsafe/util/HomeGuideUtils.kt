/*
 * Picks which home-screen guide task to show: 1 scan security, 2 clean trash, 3 accelerate or 4
 * cool down. pickGuideTask rebuilds the shared guideTaskList from timestamps stored in SPHelper,
 * in an order set by "last_best_status_from", and resolveLastTask chooses from it. recordLastTask
 * also reads that list, so what it stores depends on the list the most recent pick left behind.
 */
package com.cylerix.android.keepsafe.util

import com.cylerix.android.keepsafe.data.PhoneStatusManager
import com.skyunion.android.base.utils.SPHelper

class HomeGuideUtils {
    companion object {
        //存放所有任务类型
        private val guideTaskList: ArrayList<Int> = ArrayList()

        /**
         * 记录最后执行任务
         */
        fun recordLastTask(type: Int) {
            // If tasks remain, only the last task is remembered. Otherwise the last task is reset
            // to 0, and the type is saved as the status that sets the order for the next pick.
            SPHelper.getInstance().putInt("last_task", type)
            //没有其他任务，则记录当前状态判断值
            if (guideTaskList.isEmpty()) {
                SPHelper.getInstance().putInt("last_task", 0)
                SPHelper.getInstance().putInt("last_best_status_from", type)
            }
        }

        /**
         * 构造不同的状态任务列表
         */
        fun pickGuideTask(): Int {
            // The list is rebuilt on each call. Each add appends its task only if its interval has
            // passed, and the task added last has the highest priority later.
            guideTaskList.clear()
            // A missing value defaults to 1, which takes the else order.
            when (SPHelper.getInstance().getInt("last_best_status_from", 1)) {
                2 -> {
                    addCleanTrashGuide()
                    addScanSecurityGuide()
                    addAccelerateGuide()
                }
                3, 4 -> {
                    addAccelerateGuide()
                    addCleanTrashGuide()
                    addScanSecurityGuide()
                }
                else -> {
                    addScanSecurityGuide()
                    addCleanTrashGuide()
                    addAccelerateGuide()
                }
            }
            //选取最终显示任务
            return resolveLastTask()
        }

        /**
         * 挑选优先任务
         */
        private fun resolveLastTask(): Int {
            // With no recorded task and no eligible task, 0 means nothing is shown.
            var lastTask = SPHelper.getInstance().getInt("last_task", 0)
            return if (lastTask == 0 && guideTaskList.size == 0) {
                0
            } else {
                resolveTaskType(lastTask)
            }
        }

        /**
         * 扫描安全
         */
        private fun addScanSecurityGuide() {
            // The security scan is offered again 24 hours after the last scan.
            if (isTimeExpired("last_scan_security_time", 24 * 60 * 60 * 1000L)) {
                guideTaskList.add(1)
            }
        }

        /**
         * 清理垃圾
         */
        private fun addCleanTrashGuide() {
            // Trash cleaning is offered again 20 minutes after the last cleaning.
            if (isTimeExpired("last_clean_trash_time", 20 * 60 * 1000L)) {
                guideTaskList.add(2)
            }
        }

        /**
         * 加速省电
         */
        private fun addAccelerateGuide() {
            if (isTimeExpired("last_accelerate_or_cool_down_time", 20 * 60 * 1000L)) {
                // Above the CPU temperature alarm threshold the cool-down task 4 is offered;
                // otherwise accelerate task 3.
                if (PhoneStatusManager.temperature > getCpuTempAlarmThreshold()) {
                    guideTaskList.add(4)
                } else {
                    guideTaskList.add(3)
                }
            }
        }

        private fun resolveTaskType(lastTask: Int): Int {
            // The recorded last task is dropped first, then the last remaining entry wins.
            // Example: last task 3 and list [2, 1, 3] become [2, 1], so 1 is returned and removed
            // from the list.
            removeConflictingTasks(lastTask)
            // Returns 0 when removing the last task emptied the list.
            var resolvedTask = if (guideTaskList.isNotEmpty()) guideTaskList.last() else return 0
            removeConflictingTasks(resolvedTask)
            if (resolvedTask == 3 || resolvedTask == 4) {
                // This compares with getCpuTempAlarmThreshold(), as addAccelerateGuide does, so
                // the 3 or 4 picked here matches the one added.
                if (PhoneStatusManager.temperature <= getCpuTempAlarmThreshold()) {
                    resolvedTask = 3
                } else {
                    resolvedTask = 4
                }
            }
            return resolvedTask
        }

        // 移除冲突的任务
        private fun removeConflictingTasks(taskType: Int) {
            // 3 and 4 count as the same task, so either one removes both.
            if (taskType == 3 || taskType == 4
            ) {
                guideTaskList.remove(3)
                guideTaskList.remove(4)
            } else {
                // On a list of Int, remove drops the first matching value, not the element at that
                // index.
                guideTaskList.remove(taskType)
            }
        }


        /**
         * 判断上一次清理时间是否超过指定时间段
         */
        private fun isTimeExpired(key: String, expiredTime: Long): Boolean {
            // A key that was never stored reads as 0, so that task counts as expired.
            return System.currentTimeMillis() - getLastTimeMillis(key) > expiredTime
        }

        /**
         * 获取上一次清理时间
         */
        private fun getLastTimeMillis(key: String): Long {
            return SPHelper.getInstance().getLong(key,
            0L)
        }
    }
}
