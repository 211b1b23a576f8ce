/*
 * Turns Wi-Fi broadcasts into WifiStateCommand posts on RxBus and keeps per-network bookkeeping in
 * SPHelper. Wi-Fi on/off and scan-results actions are only relayed. A connected state first runs
 * handleWifiConnected, which enables the toolbar for a new-network prompt at most once per IP per
 * day. A disconnected state cancels the cached notification, then records how long the session
 * lasted before posting. Session length is measured from 'safe_wifi_start_time', which is reset to
 * now on each disconnect.
 */
package com.cylerix.android.keepsafe.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.NetworkInfo
import android.net.wifi.WifiManager

import com.cylerix.android.keepsafe.command.WifiStateCommand
import com.cylerix.android.keepsafe.data.model.NewWifiScanNotiInfo
import com.cylerix.android.keepsafe.statistics.UpEventUtil
import com.cylerix.android.keepsafe.statistics.event.WifiProtectLengthEvent
import com.cylerix.android.keepsafe.util.RemoteViewManager
import com.cylerix.android.keepsafe.util.WifiAdmin
import com.skyunion.android.base.RxBus
import com.skyunion.android.base.utils.L
import com.skyunion.android.base.utils.ObjectUtils
import com.skyunion.android.base.utils.SPHelper
import com.skyunion.android.base.utils.TimeUtil

import java.util.concurrent.TimeUnit

class WifiBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(
        context: Context,
        intent: Intent?
    ) {
        // A null intent is dropped before anything is logged.
        intent ?: return
        L.debug("scanSafe--action" + intent.action)

        //监听wifi的打开与关闭，与wifi的连接无关
        when (intent.action) {
            WifiManager.WIFI_STATE_CHANGED_ACTION -> {
                // The default 0 equals WIFI_STATE_DISABLING, so a missing extra, like the
                // enabling, disabling and unknown states, matches neither branch and posts
                // nothing.
                val wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)
                if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    L.debug("scanSafe--WIFI_STATE_ENABLED")
                    RxBus.getInstance().post(WifiStateCommand("type_wifi_enabled"))
                } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    L.debug("scanSafe--WIFI_STATE_DISABLED")
                    RxBus.getInstance().post(WifiStateCommand("type_wifi_disabled"))
                }
            }

            WifiManager.SCAN_RESULTS_AVAILABLE_ACTION -> {
                RxBus.getInstance().post(WifiStateCommand("type_scan_results_available"))
            }

            //监听wifi的连接状态
            WifiManager.NETWORK_STATE_CHANGED_ACTION -> {
                //获取联网状态的NetworkInfo对象
                val networkInfo = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
                if (networkInfo != null) {
                    L.debug("scanSafe--NETWORK_STATE_CHANGED_ACTION")
                    // States other than CONNECTED and DISCONNECTED, such as CONNECTING, post
                    // nothing. In both branches the handler's SPHelper writes finish before the
                    // command is posted.
                    if (networkInfo.state == NetworkInfo.State.CONNECTED) {
                        L.debug("scanSafe--TYPE_WIFI_CONNECTED")
                        handleWifiConnected(context)
                        RxBus.getInstance().post(WifiStateCommand("type_wifi_connected"))
                    } else if (networkInfo.state == NetworkInfo.State.DISCONNECTED) {
                        L.debug("scanSafe--TYPE_WIFI_DISCONNECTED")
                        RemoteViewManager.cancelCachedNotification()
                        handleWifiDisconnected()
                        RxBus.getInstance().post(WifiStateCommand("type_wifi_disconnected"))
                    }
                }
            }
        }
    }

    private fun handleWifiConnected(context: Context) {
        //安装6小时之内不进行wifi检测
        val firstInstallTime = SPHelper.getInstance().getLong("first_install_time_key", 0L)
        // If no install time is stored, the default 0 makes the difference huge, so the 6-hour
        // gate does not block. Example: installed 2 hours ago gives 7,200,000 ms, which is below
        // 21,600,000 ms, so the method returns.
        if (System.currentTimeMillis() - firstInstallTime < TimeUnit.HOURS.toMillis(6)) return

        val ip = WifiAdmin(context).getIpAddress()
        // An IP of 0 skips every later step, so nothing is stored and the toolbar is left as is.
        if (ip == 0) return

        // 已经判断为安全wifi的ip
        val safeIpList =
            SPHelper.getInstance().getObject("safe_wifi_ip", Array<Int>::class.java)?.toList() ?: emptyArray<Int>().toList()
        if (safeIpList.contains(ip)) return

        val array = SPHelper.getInstance().getObject("key_new_wifi_scan_noti_info", Array<NewWifiScanNotiInfo>::class.java)
            ?: emptyArray<NewWifiScanNotiInfo>()
        val list = array.toMutableList()
        val date = TimeUtil.getTodayDate()

        var isAdd = false
        // Entries are matched by IP. An entry already dated today ends the method with no write
        // and no toolbar change. Example: an entry (ip, yesterday) gets today's date and sets
        // isAdd, while an IP with no entry is appended below.
        for (info in list) {
            if (info.ip == ip) {
                if (date == info.date) {
                    return
                }
                isAdd = true
                info.date = date
            }
        }
        if (!isAdd) {
            list.add(NewWifiScanNotiInfo(ip, date))
        }
        // The whole list is written back and the toolbar is enabled, which happens only for an IP
        // that is new or is seen for the first time today.
        SPHelper.getInstance().putObject("key_new_wifi_scan_noti_info", list.toTypedArray())
        RemoteViewManager.setToolbarEnabled(true)
    }

    private fun handleWifiDisconnected() {
        // Without a stored start time the default is now, which gives a duration of about zero.
        val time = SPHelper.getInstance().getLong("safe_wifi_start_time", System.currentTimeMillis())
        val currentTime = System.currentTimeMillis() - time
        UpEventUtil.logBaseEvent(WifiProtectLengthEvent(TimeUtil.getMinutes(currentTime).toInt()))
        val wifiName = SPHelper.getInstance().getString("safe_wifi_name", null)
        // The session is added to a per-network total keyed by 'safe_wifi_duration' plus the name,
        // for example 30 stored minutes plus 10 gives 40, in milliseconds. The name is then
        // cleared, so a second disconnect does not add to the same network again.
        if (!ObjectUtils.isEmpty(wifiName)) {
            val duration: Long = SPHelper.getInstance().getLong("safe_wifi_duration$wifiName", 0L)
            SPHelper.getInstance().putLong("safe_wifi_duration$wifiName", duration + currentTime)
            SPHelper.getInstance().putString("safe_wifi_name", null)
        }

        // The start time is reset even when no name was stored, so the next disconnect measures
        // from this moment.
        SPHelper.getInstance().putLong("safe_wifi_start_time", System.currentTimeMillis())
    }
}
