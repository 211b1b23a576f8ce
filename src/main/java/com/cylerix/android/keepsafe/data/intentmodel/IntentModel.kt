/*
 * Holds image clean data, app lists and path lists in process-wide fields that all start null, so
 * every reader needs a null check before use.
 */
package com.cylerix.android.keepsafe.data.intentmodel

import com.cylerix.android.keepsafe.ui.battery.BatteryScanAndListActivity
import com.cylerix.android.keepsafe.ui.cpu.CPUScanAndListActivity

object IntentModel {
    var imageCleanData: ImageCleanFileData? = null

    var batteryAppList: ArrayList<BatteryScanAndListActivity.AppInfoDataSource>? = null

    var cpuAppList: ArrayList<CPUScanAndListActivity.AppInfoDataSource>? = null

    var pathList: ArrayList<String>? = null

    var pathGroups: HashMap<String, ArrayList<String>>? = null
}
