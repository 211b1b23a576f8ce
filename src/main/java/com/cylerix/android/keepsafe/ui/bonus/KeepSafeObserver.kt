/*
 * Receives task messages from the bonus library as JSON text and reads their "type" and "pkg"
 * fields; no type currently triggers any action.
 */
package com.cylerix.android.keepsafe.ui.bonus

import com.android.skyunion.bonus.core.MsgObserver
import org.json.JSONObject

class KeepSafeObserver: MsgObserver {
    override fun sendToClient(json: String) {
        var taskJson: JSONObject? = null
        try {
            // Malformed JSON is swallowed, leaving taskJson null, so action and pkgName are null
            // and no branch matches.
            taskJson = JSONObject(json)
        } catch (exception: Exception) {
        }

        // optString returns an empty string when the key is missing.
        val action = taskJson?.optString("type")
        val pkgName = taskJson?.optString("pkg")
        // Known task types are recognized but need no handling here.
        when (action) {
            "exec_clean_up" -> {
            }
            "exec_speed_up" -> {
            }
            "exec_security_scan" -> {
            }
            "exec_cpu_cooldown" -> {
            }
            "view_video_ads" -> {
            }
            "run_app" -> {
            }
            "comment_praise" -> {
            }
            "get_perm_autostart" -> {
            }
            "get_perm_storage" -> {
            }
            "get_perm_readotherapps" -> {
            }
            "exec_power_saving" -> {
            }
            "client_type_tab_bonus_20200825" -> {
            }
        }
    }
}
