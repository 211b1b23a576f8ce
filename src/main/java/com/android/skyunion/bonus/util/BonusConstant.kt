/*
 * Maps numeric mission codes to string task types and converts the speed-up and security-scan
 * types between their exec_ and first_ forms. Everything is a pure function or a read-only set on
 * the companion, so no call order or shared mutable state is involved.
 */
package com.android.skyunion.bonus.util

class BonusConstant {
    companion object{

        private val execTypes = setOf<String>("exec_clean_up", "exec_security_scan",
            "exec_speed_up", "exec_power_saving")

        fun getExecTypes(): Set<String> = execTypes

        /**
         * Only speed-up and security-scan have a first_ form; any other input, such as
         * exec_clean_up, is returned unchanged.
         */
        fun toFirstType(type: String): String = when(type){
            "exec_speed_up" -> "first_speed_up"
            "exec_security_scan" -> "first_security_scan"
            else -> type
        }

        /**
         * Reverses toFirstType for its two pairs, so any exec_ type passed through toFirstType and
         * then this comes back as itself.
         */
        fun toExecType(type: String):String = when(type){
            "first_speed_up" -> "exec_speed_up"
            "first_security_scan" -> "exec_security_scan"
            else -> type
        }

        fun getTaskType(missionType:Int):String{
            return when(missionType){
                1 -> "exec_clean_up"
                2 -> "exec_security_scan"
                3 -> "exec_speed_up"
                4 -> "exec_cpu_cooldown"
                5 -> "view_video_ads"
                6 -> "run_app"
                7 -> "comment_praise"
                8 -> "get_perm_autostart"
                9 -> "get_perm_storage"
                10 -> "get_perm_readotherapps"
                11 -> "exec_power_saving"
                12 -> "first_security_scan"
                13 -> "first_speed_up"
                99 -> "finish_all_task"
                else -> ""
            }
        }
    }
}
