/*
 * Holds one scanned Wi-Fi network's name, capability string, signal level and security type.
 */
package com.cylerix.android.keepsafe.data

import com.skyunion.android.base.BaseLocalModel

data class WifiInfo(
    //WIFI
    var ssid: String,
    //加密
    var capabilities: String,
    //信号
    var level: Int,
    //安全类型
    var type: Int
): BaseLocalModel()
