/*
 * Central singleton of the bonus system: it holds the BonusApi built from the Retrofit instance,
 * the task lists and task names the app registers, and the registered message observers and event
 * reporters. Client messages and event reports are sent through messages posted to a main-looper
 * Handler, so callbacks run later on the main thread, in post order. Finish requests are reduced
 * to a type string and handed to BonusViewModel.userFinishType on the main thread. A HandlerThread
 * started at init backs postToWorker for background work.
 */
package com.android.skyunion.bonus.core

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.text.TextUtils
import com.android.skyunion.bonus.api.BonusApi
import com.android.skyunion.bonus.data.BonusViewModel
import com.android.skyunion.bonus.util.BonusEventReport
import com.android.skyunion.bonus.util.SmartRefreshUtil
import com.google.gson.JsonObject
import com.skyunion.android.base.BaseApp
import org.json.JSONObject
import retrofit2.Retrofit

object InternalBonusCenter : BonusEventReport {
    private var retrofit: Retrofit? = null
    private var bonusApi: BonusApi? = null
    private var withdrawalConfig: IWithdrawalConfig? = null
    /**
     * Stores the config as given, null included, and replaces any earlier one.
     */
    fun setWithdrawalConfig(config: IWithdrawalConfig?) {
        withdrawalConfig = config
    }

    fun getWithdrawalConfig(): IWithdrawalConfig? {
        return withdrawalConfig
    }

    fun setRetrofit(retro: Retrofit) {
        // Can be set only once; setting another one throws (the same one again, as each app start in one process does, is kept). Until then getBonusApi() returns null.
        if (retrofit === retro) return
        if (retrofit != null) {
            throw Exception("积分系统, 不能重复设置 retrofit 对象")
        }
        retrofit = retro
        bonusApi = retro.create(BonusApi::class.java)
    }

    /**
     * Entries are merged, so a repeated key replaces its old list. With a null map nothing is
     * merged, but the texts are still reset.
     */
    fun addTaskLists(map: Map<String, List<String>>?) {
        if (map != null) {
            val iterator: Iterator<*> = map.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next() as Map.Entry<String, List<String>>
                taskLists[entry.key] = (entry.value)
            }
        }

        val baseApp = BaseApp.getInstance()
        SmartRefreshUtil.resetTexts(baseApp.getContext())
    }

    /**
     * 任务名字列表
     */
    fun addTaskTypes(map: Map<String, String>) {
        // Merged like the task lists: the latest name for a key wins. Lookups through getTaskName
        // return null for keys never added.
        val iterator: Iterator<*> = map.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next() as Map.Entry<String, String>
            taskTypes[entry.key] = (entry.value)
        }
    }

    fun getBonusApi(): BonusApi? {
        return bonusApi
    }

    fun getTaskList(taskType: String): List<String>? {
        return taskLists[taskType]
    }

    fun getTaskName(taskType: String): String? {
        return taskTypes[taskType]
    }

    /**
     * Duplicates are detected with contains, so an observer equal to one already registered is
     * ignored.
     */
    fun addMsgObserver(msgObserver: MsgObserver) {
        if (!msgObservers.contains(msgObserver)) {
            msgObservers.add(msgObserver)
        }
    }

    fun removeMsgObserver(msgObserver: MsgObserver) {
        msgObservers.remove(msgObserver)
    }

    fun sendToClient(json: String): InternalBonusCenter {
        // The snapshot fixes the receivers at call time. Observers added or removed before the
        // posted message runs do not change this delivery, and removal inside a callback cannot
        // disturb the loop.
        val list = ArrayList<MsgObserver>()
        list.addAll(msgObservers)
        eventHandler.post{
            for (mo in list) {
                mo.sendToClient(json)
            }
        }
        return this
    }

    fun sendToClientWithType(type: String): InternalBonusCenter {
        // For type "sign" this builds the JSON text {"type":"sign"}, which is delivered like
        // sendToClient.
        val jb = JsonObject()
        jb.addProperty("type", type)
        val json = jb.toString()
        val list = ArrayList<MsgObserver>()
        list.addAll(msgObservers)
        eventHandler.post{
            for (mo in list) {
                mo.sendToClient(json)
            }
        }
        return this
    }

    override fun eventReport(code: Int, message: String?) {
        eventHandler.post{
            // Unlike sendToClient, the list is read when the message runs, so reporters added
            // between the call and that moment are included.
            for (eventReport in eventReports) {
                eventReport.eventReport(code, message)
            }
        }
    }

    override fun reportStatus(type: String, show: Boolean, action: Boolean) {
        // An empty type is dropped here, before anything is posted.
        if (TextUtils.isEmpty(type)) {
            return
        }
        eventHandler.post{
            for (itemListener in eventReports) {
                itemListener.reportStatus(type, show, action)
            }
        }
    }

    override fun reportFinish(type: String, auto: Boolean, success: Boolean) {
        if (TextUtils.isEmpty(type)) {
            return
        }
        eventHandler.post{
            for (itemListener in eventReports) {
                itemListener.reportFinish(type, auto, success)
            }
        }
    }

    override fun reportError(type: String) {
        if (TextUtils.isEmpty(type)) {
            return
        }
        eventHandler.post{
            for (itemListener in eventReports) {
                itemListener.reportError(type)
            }
        }
    }

    fun addEventReport(one: BonusEventReport) {
        if (!eventReports.contains(one)) {
            eventReports.add(one)
        }
    }

    fun sendToServer(json: String, get: BonusCenter.IPointGet?) {
        serverHandler.post {
            var type = ""
            try {
                // Malformed JSON is swallowed and leaves type empty. A missing "type" key also
                // yields an empty string from optString. In either case no request is made, while
                // {"type":"video"} leads to userFinishType("video", get).
                val jo = JSONObject(json)
                type = jo.optString("type")
            } catch (e: Exception) {
            }
            if (type.length > 0) {
                BonusViewModel.userFinishType(type, get)
            }
        }
    }

    fun sendTypeToServer(type: String, get: BonusCenter.IPointGet?) {
        serverHandler.post {
            // Here the empty check runs inside the posted block rather than before posting.
            if (type.length > 0) {
                BonusViewModel.userFinishType(type, get)
            }
        }
    }

    /**
     * Both this and eventHandler use the main looper, so server requests and event callbacks share
     * one queue and run in post order.
     */
    private val serverHandler = Handler(Looper.getMainLooper())
    /**
     * Started in init, this thread runs each postToWorker runnable one at a time, in post order,
     * off the main thread.
     */
    private val handlerThread = HandlerThread("Request CacheFinishTask")
    private val eventHandler = Handler(Looper.getMainLooper())
    private val msgObservers = ArrayList<MsgObserver>()
    private val taskLists = HashMap<String, List<String>>()
    private val taskTypes = HashMap<String, String>()
    /**
     * Assigned in the init block. Kotlin runs initializers and init blocks in text order, so
     * handlerThread already exists when init starts it.
     */
    private val workHandler: Handler
    fun postToWorker(runnable: Runnable) {
        workHandler.post(runnable)
    }

    private val eventReports = ArrayList<BonusEventReport>()

    init {
        handlerThread.start()
        workHandler = Handler(handlerThread.looper)
    }
}
