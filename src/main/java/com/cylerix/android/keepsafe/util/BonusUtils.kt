/*
 * Wraps BonusCenter for the bonus tasks. The display entry points first check
 * CheckingUtils.isCheckEnabled, and events are reported as a JSON object holding one type field.
 * showBonusView fills a container with the task view and registers one shared observer. That
 * observer hands the type of each incoming message to the callback stored by the latest
 * showBonusView call, and it stays registered until unregisterObserver runs.
 */
package com.cylerix.android.keepsafe.util

import android.text.TextUtils
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.android.skyunion.bonus.core.BonusCenter
import com.android.skyunion.bonus.core.MsgObserver
import com.android.skyunion.bonus.ui.video.TaskDoneDialog
import com.google.gson.Gson
import com.syvitia.common.DisplayUtil
import com.ikeepapps.android.novasecurity.R
import com.skyunion.android.base.BaseApp
import org.json.JSONObject
import java.util.HashMap

object BonusUtils {
    fun showCenter(fragmentManager: FragmentManager) {
        if (!CheckingUtils.isCheckEnabled()) return
        BonusCenter.showMoneyRulesHint(fragmentManager)
    }

    fun onEventType(type: String) {
        reportEvent(type)
    }

    /**
     * Sends, for example, {"type":"view_video_ads"} to BonusCenter.loadPointConfig.
     */
    fun reportEvent(type: String) {
        if (TextUtils.equals(type, "view_video_ads")) println("激励视频 请求完毕")

        val map = HashMap<String, String>()
        map["type"] = type
        val gson = Gson()
        val json = gson.toJson(map)
        println("json is $json")

        BonusCenter.loadPointConfig(json)
    }

    fun isTaskSetEmpty(): Boolean {
        val collection: Collection<String>? = BonusCenter.getUndoneTaskTypes()
        println("getLite ${collection.isNullOrEmpty()}")
        // A null collection counts as empty.
        return collection.isNullOrEmpty()
    }

    fun getTaskCount(type: String): Int {
        return BonusCenter.getTaskPoints(type)
    }

    fun showTaskDoneDialog(taskType: String, msg: (() -> Unit)?): TaskDoneDialog? {
        if (!CheckingUtils.isCheckEnabled()) return null
        return BonusCenter.showTaskDoneDialog(taskType, msg)
    }

    var callback: Call? = null
        private set
    private var msgObserver: MsgObserver = object : MsgObserver {
        // Malformed JSON leaves the type null and a missing field yields an empty string; either
        // way the callback still runs.
        override fun sendToClient(json: String) {
            var type: String? = null
            try {
                val jsonObject = JSONObject(json)
                type = jsonObject.optString("type")
            } catch (ignored: Exception) {
            }
            callback?.clickEvent(type)
        }
    }

    fun showBonusView(group: ViewGroup?, menuName: String?, call: Call?) {
        try {
            if (!CheckingUtils.isCheckEnabled()) return
            if (group == null) return
            // Removes the shared observer before the view is rebuilt; it is added again only after
            // the new callback is stored.
            unregisterObserver()
            group.removeAllViews()
            // A null menuName throws here and the catch below logs it, so no view is added and the
            // callback is not replaced.
            val view = BonusCenter.createTaskView(
                group,
                menuName!!,
                DisplayUtil.dp2px(25f),
                BaseApp.getInstance().context.resources.getColor(R.color.bonus_color_red),
                0
            )
            if (view != null) {
                group.addView(view, ViewGroup.LayoutParams(-1, -2))
            }
            callback = call
            BonusCenter.addMsgObserver(msgObserver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun unregisterObserver() {
        BonusCenter.removeMsgObserver(msgObserver)
    }

    interface Call {
        fun clickEvent(type: String?)
    }
}
