package com.cylerix.android.keepsafe.util

import com.cylerix.android.keepsafe.data.FlowAppInfo

/** Result of scanFlowApps: the apps with traffic (null when only the total was asked for) and the total bytes. */
interface ScanFlowMonitoringCallback {
    fun onScanResult(list: List<FlowAppInfo>?, total: Long)
}
