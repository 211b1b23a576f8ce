/*
 * Persists similar-photo groups as JSON in SPHelper. On load it prunes paths whose files are gone
 * and drops groups left with one path or none.
 */
package com.cylerix.android.keepsafe.data

import com.cylerix.android.keepsafe.util.JsonUtil
import com.skyunion.android.base.utils.SPHelper
import java.io.File

object SimilarData {
    /**
     * @param value 相似数据
     */
    fun saveSimilarData(value: HashMap<String, ArrayList<String>>) {
        val sp = SimilarDataSp()
        sp.groups = value
        SPHelper.getInstance().putString("similar_data", JsonUtil.toJson(sp))
    }

    fun loadSimilarData(): HashMap<String, ArrayList<String>> {
        val dataStr = SPHelper.getInstance().getString("similar_data", "")
        val sp = JsonUtil.fromJson(SimilarDataSp::class.java, dataStr)
        //先找出不存在的文件,再删掉
        val temp = HashMap<String, String>()
        val entries = hashMapOf<String, ArrayList<String>>()
        //备份一份
        entries.putAll(sp.groups)
        // Missing paths are collected first, each mapped to its group key, so no group list
        // changes while it is being iterated.
        for (data in entries) {
            for (path in data.value) {
                if (!File(path).exists()) {
                    temp[path] = data.key
                }
            }
        }
        for (pair in temp) {
            //删除组里面
            val value = sp.groups[pair.value]
            value?.remove(pair.key)
            //删除备份组里面
            val value2 = entries[pair.value]
            value2?.remove(pair.key)
        }
        //删除空的组
        for (data in entries) {
            val key = data.key
            //只剩一个或没有了
            if (data.value.size <= 1) {
                sp.groups.remove(key)
            }
        }
        return sp.groups
    }
}
