package com.cylerix.android.keepsafe.util

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import java.io.File
import java.util.Random

class CPUUtil {
    companion object {
        fun getCpuCoreCount(context: Context): Int {
            // nextInt(1) is always 0, so this always returns 2.
            return Random().nextInt(1) + 2
        }

        /**
         * CPU temperature in whole °C: the hottest plausible reading of the kernel's thermal zones
         * (millidegrees or degrees); when none is readable, the battery temperature; 0 if neither.
         */
        fun getCpuTemperature(context: Context): Int {
            var best = 0
            File("/sys/class/thermal").listFiles { f -> f.name.startsWith("thermal_zone") }?.forEach { zone ->
                val raw = try {
                    File(zone, "temp").readText().trim().toLong()
                } catch (e: Exception) {
                    return@forEach
                }
                val celsius = if (raw > 1000) (raw / 1000).toInt() else raw.toInt()
                if (celsius in 1..120 && celsius > best) best = celsius
            }
            if (best > 0) return best
            val battery = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            return (battery?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) ?: 0) / 10
        }
    }
}
