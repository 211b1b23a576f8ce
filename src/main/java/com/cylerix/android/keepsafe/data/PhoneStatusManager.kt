/*
 * Holds the latest CPU temperature in a process-wide object. Each assignment first appends the
 * value to a persisted history of recent readings and posts a CpuTemperatureDataCommand on RxBus,
 * and only then stores the field.
 */
package com.cylerix.android.keepsafe.data

import com.cylerix.android.keepsafe.command.CpuTemperatureDataCommand
import com.skyunion.android.base.RxBus
import com.skyunion.android.base.utils.SPHelper

object PhoneStatusManager {

    var temperature: Int = 0
        set(value) {
            saveTemperatureRecord(value)
            field = value
        }
    var interval: Int = 0
    var monitoring = false
    private var recording = false

    /**
     * While recording is set, nested calls return straight away without saving.
     */
    private fun saveTemperatureRecord(valueTemp: Int) {
        if (recording)
            return
        recording = true
        try {
            val array = SPHelper.getInstance().getObject("recent_cpu_temperature", Array<Int>::class.java)
            val list = if (array == null) {
                mutableListOf()
            } else {
                array.toMutableList()
            }
            //只保留最近的记录
            val it = list.iterator()
            // Drops the oldest entries until fewer than five remain, so after the add the history
            // holds at most five; e.g. seven stored readings lose three, leaving four, then five.
            while (it.hasNext() && list.size >= 5) {
                it.next()
                it.remove()
            }
            list.add(valueTemp)
            SPHelper.getInstance().putObject("recent_cpu_temperature", list.toTypedArray())
            RxBus.getInstance().post(CpuTemperatureDataCommand())
        } catch (e: Exception) {
            // A failed read or write is only logged; the setter still assigns the field.
            e.printStackTrace()
        } finally {
            recording = false
        }
    }
}
