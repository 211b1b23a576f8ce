/*
 * Reads alarm thresholds, intervals, battery rules and switches from the Config stored under the
 * "config" key by SPHelper, loading it again on every call. String fields become numbers through
 * parseIntOr. A missing config, a missing field or an unparsable value falls back to a built-in
 * default, so every getter returns a usable value except the two nullable speed-test URLs.
 */
@file:JvmName("ConfigUtilKt")

package com.cylerix.android.keepsafe.util

import com.cylerix.android.keepsafe.data.PowerConfig
import com.cylerix.android.keepsafe.data.net.model.Config
import com.skyunion.android.base.utils.SPHelper
import com.skyunion.android.base.utils.StorageUtil
import com.skyunion.android.base.utils.model.StorageSize

/**
 * Only NumberFormatException is caught: "abc", "" and "1.5" all give the fallback.
 */
fun parseIntOr(freq: String, fallback: Int): Int {
    return try {
        freq.toInt()
    } catch (e: NumberFormatException) {
        fallback
    }
}

fun isOverStorageThreshold(size: Long): Boolean {
    val sl = size.toDouble()
    val st = getStorageThreshold()
    // Scales the threshold by its unit's position in the list: 2 GB is 2 x 1024^3 bytes.
    return sl > st.value * Math.pow(1024.0, listOf("B", "KB", "MB", "GB", "TB").indexOf(st.unit).toDouble())
}

fun getStorageThreshold(): StorageSize {
    val sh = SPHelper.getInstance().getObject("config", Config::class.java)
    val junkFiles = sh?.junkfiles_alarm_threshold
    // The config value is in megabytes, so "500" becomes 524,288,000 bytes. A missing config or
    // field, an unparsable value or "0" all give the fixed default size.
    val threshold = junkFiles?.let { parseIntOr(it, 0) }

    return threshold?.let {
        if (it == 0) {
            StorageUtil.convertStorageSize(1.6106127E9f.toLong())
        } else {
            StorageUtil.convertStorageSize(it * 1024L * 1024L)
        }
    } ?: StorageUtil.convertStorageSize(1.6106127E9f.toLong())
}

fun getMemoryAlarmThreshold(): Int {
    val sh = SPHelper.getInstance().getObject("config", Config::class.java)
    return sh?.memory_alarm_threshold?.let { parseIntOr(it, 80) } ?: 80
}

fun getCpuTempAlarmThreshold(): Int {
    val sh = SPHelper.getInstance().getObject("config", Config::class.java)
    return sh?.cpu_temperture_alarm_threshold?.let { parseIntOr(it, 40) } ?: 40
}

fun getBatteryLowAlarmThreshold(): Int {
    val sh = SPHelper.getInstance().getObject("config", Config::class.java)
    return sh?.battery_low_alarm_threshold?.let { parseIntOr(it, 30) } ?: 30
}

fun getScreenOnCheckIntervalMs(): Int {
    val sh = SPHelper.getInstance().getObject("config", Config::class.java)
    val minutes = sh?.screen_on_auto_check_interval?.let { parseIntOr(it, 30) } ?: 30
    // Minutes to milliseconds: the default 30 gives 1,800,000 and "15" gives 900,000.
    return minutes * 60 * 1000
}

fun getToolbarPromptCdMs(): Int {
    val sh = SPHelper.getInstance().getObject("config", Config::class.java)
    val minutes = sh?.toolbar_prompt_cd?.let { parseIntOr(it, 60) } ?: 60
    // The default of 60 minutes is 3,600,000 ms.
    return minutes * 60 * 1000
}

/**
 * How long after a junk clean the home screen goes straight to the clean result instead of a new
 * scan, in ms: 10 minutes, the same rule the home page's junk card applies.
 */
fun getCleanTrashInterval(): Long = 10 * 60 * 1000L

/**
 * Each rule is stored as "a/b". "40/50" gives PowerConfig(40, 50) and parts after the second are
 * ignored. A value without a slash uses both defaults, and an unparsable part uses only its own
 * default.
 */
fun getBatteryUseAlarmRule1(): PowerConfig {
    val sh = SPHelper.getInstance().getObject("config", Config::class.java)
    val rule = sh?.battery_use_alarm_rule1?.split("/")
    return if (rule != null && rule.size >= 2) {
        PowerConfig(parseIntOr(rule[0], 30), parseIntOr(rule[1], 30))
    } else {
        PowerConfig(30, 30)
    }
}


/**
 * Same format as rule 1, with defaults 50 and 60.
 */
fun getBatteryUseAlarmRule2(): PowerConfig {
    val sh = SPHelper.getInstance().getObject("config", Config::class.java)
    val rule = sh?.battery_use_alarm_rule2?.split("/")
    return if (rule != null && rule.size >= 2) {
        PowerConfig(parseIntOr(rule[0], 50), parseIntOr(rule[1], 60))
    } else {
        PowerConfig(50, 60)
    }
}

/**
 * Same format as rule 1, with defaults 30 and 24.
 */
fun getBatteryUseAlarmRule3(): PowerConfig {
    val sh = SPHelper.getInstance().getObject("config", Config::class.java)
    val rule = sh?.battery_use_alarm_rule3?.split("/")
    return if (rule != null && rule.size >= 2) {
        PowerConfig(parseIntOr(rule[0], 30), parseIntOr(rule[1], 24))
    } else {
        PowerConfig(30, 24)
    }
}

fun getSpeedtest1stDownloadUrl(): String? {
    val sh = SPHelper.getInstance().getObject("config", Config::class.java)
    return sh?.speedtest_1st_download_file_url
}

fun getSpeedtest2ndDownloadUrl(): String? {
    val sh = SPHelper.getInstance().getObject("config", Config::class.java)
    return sh?.speedtest_2nd_download_file_url
}

fun isVipFeedbackEntryEnabled(): Boolean {
    val sh = SPHelper.getInstance().getObject("config", Config::class.java)
    // Only the exact string "1" enables the entry.
    return sh?.vip_feedback_entry_switch == "1"
}

fun getConfig(): Config {
    val sh = SPHelper.getInstance().getObject("config", Config::class.java)
    // Never null: a missing config yields a default-constructed Config.
    return sh ?: Config()
}
