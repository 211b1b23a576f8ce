/*
 * Stores bonus task data in shared preferences as Gson JSON. It uses one SPHelper, which is
 * initialised with the app context when the object is first used. Finish records are saved as a
 * plain list and rebuilt on read into a Hashtable keyed by type.
 */
package com.android.skyunion.bonus.data

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.utils.SPHelper
import java.util.Hashtable

object  BonusSp {
    var helper: SPHelper = run {
        SPHelper.getInstance().init(BaseApp.getInstance().getContext())
        SPHelper.getInstance()
    }

    val REQ_SERVER_TODAY = "bonus_2020_req_server_today"
    val TASKS_DATA = "bonus_20200825_tasks_data"
    // 指定类型-任务的完成次数map
    val FINISH_TYPE_MAP = "bonus_20200901_finish_tasks_map"

    fun putTasksData(data: TasksData?) {
        helper.putString(TASKS_DATA, Gson().toJson(data))
    }

    fun getTasksData(): TasksData? {
        val json = helper.getString(TASKS_DATA, null)
        // If nothing is stored, json is null and Gson returns null here.
        return Gson().fromJson(json, TasksData::class.java)
    }

    fun putFinishTypes(hashtable: Hashtable<String, CacheFinishTask>?) {
        // Only the values are saved, since each key is rebuilt from the item's type.
        val list = hashtable?.values?.toList()
        helper.putString(FINISH_TYPE_MAP, Gson().toJson(list))
    }

    fun getFinishTypes(): Hashtable<String, CacheFinishTask> {
        val json = helper.getString(FINISH_TYPE_MAP, null)
        val list: List<CacheFinishTask>? = Gson().fromJson(json, object : TypeToken<List<CacheFinishTask>>() {}.type)
        val hashtable = Hashtable<String, CacheFinishTask>()
        if (list?.size ?: 0 > 0) {
            for (item in list!!) {
                // If two items share a type, the later one overwrites the earlier.
                hashtable[item.type] = item
            }
        }
        // A missing or empty stored list yields an empty table, never null.
        return hashtable
    }

    fun removeFinishTypes() {
        helper.remove(FINISH_TYPE_MAP)
    }
}
