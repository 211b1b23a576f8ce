package com.cylerix.android.keepsafe.ui.wifi

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import com.cylerix.android.keepsafe.util.SpeedTestUtil
import com.cylerix.android.keepsafe.util.WifiAdmin
import com.skyunion.android.base.BasePresenter
import com.skyunion.android.base.utils.SPHelper
import java.io.File

/**
 * Checks the connected Wi-Fi network: encryption (open or WEP), ARP spoofing of the gateway and
 * the DNS servers handed out by DHCP; then tells the view the verdict. Also runs the speed test.
 */
class WifiSafeguardPresenter(context: Context, view: WifiSafeguardContract.View) :
    BasePresenter<WifiSafeguardContract.View>(context, view), WifiSafeguardContract.Presenter, SpeedTestUtil.OnSpeedCallBack {

    private val main = Handler(Looper.getMainLooper())
    private var scanThread: Thread? = null
    @Volatile
    private var cancelled = false
    private var speedTestUtil: SpeedTestUtil? = null

    override fun startScanning() {
        cancelled = false
        getView()?.setScanAnimating(true)
        getView()?.setSafeScanVisible(false)
        val thread = Thread {
            val risks = checkRisks(mContext)
            main.post {
                if (cancelled) return@post
                val v = getView() ?: return@post
                SPHelper.getInstance().putInt("wifi_risk_count", risks.size)
                v.setScanAnimating(false)
                v.stopScanAnimation()
                if (risks.isEmpty()) {
                    v.setSafeScanVisible(true)
                    v.showSafeResult()
                } else {
                    v.showRiskCount(risks.size)
                    v.showDangerDialog(risks[0])
                }
            }
        }
        scanThread = thread
        thread.start()
    }

    override fun stopScanning() {
        cancelled = true
        scanThread = null
        speedTestUtil?.cancelDownload()
    }

    override fun requestSpeedTest() {
        if (speedTestUtil == null) speedTestUtil = SpeedTestUtil(mContext, this)
        speedTestUtil?.startTest()
    }

    /** The in-page speed test: samples go to the view as they come. */
    override fun openSpeedPage() = requestSpeedTest()

    override fun getMaxSpeed(): Long = speedTestUtil?.savedMaxSpeed
        ?: SPHelper.getInstance().getLong("wifi_max_speed" + WifiAdmin(mContext).ssid, 0L)

    override fun onMaxSpeedChanged(speed: Long) {}

    override fun onSpeedChanged(speed: Long) {
        main.post { getView()?.onSpeedUpdate(speed) }
    }

    override fun onAverageSpeed(speed: Long) {
        main.post { getView()?.onSpeedUpdate(speed) }
    }

    override fun onFinalSpeed(speed: Long) {
        main.post { getView()?.onSpeedResult(speed) }
    }

    companion object {
        const val RISK_OPEN = 4
        const val RISK_WEP = 5
        const val RISK_ARP = 7
        const val RISK_DNS = 8

        /** Public resolvers that count as safe DNS servers besides the gateway and private addresses. */
        private val KNOWN_DNS = setOf("8.8.8.8", "8.8.4.4", "1.1.1.1", "1.0.0.1", "9.9.9.9", "149.112.112.112",
            "208.67.222.222", "208.67.220.220", "114.114.114.114", "223.5.5.5", "223.6.6.6")

        /** The risk types of the connected network, most serious first; empty when it is safe. */
        @JvmStatic
        fun checkRisks(context: Context): List<Int> {
            val risks = ArrayList<Int>()
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager? ?: return risks
            val admin = WifiAdmin(context)
            when (securityOf(wifiManager, admin)) {
                WifiAdmin.SECURITY_NONE -> risks.add(RISK_OPEN)
                WifiAdmin.SECURITY_WEP -> risks.add(RISK_WEP)
            }
            val gateway = admin.gatewayIp
            if (isArpSpoofed(readArpTable(), gateway)) risks.add(RISK_ARP)
            val dhcp = wifiManager.dhcpInfo
            if (dhcp != null && !isDnsSafe(listOf(dhcp.dns1, dhcp.dns2).filter { it != 0 }.map { intToIp(it) }, gateway)) {
                risks.add(RISK_DNS)
            }
            return risks
        }

        private fun securityOf(wifiManager: WifiManager, admin: WifiAdmin): Int {
            val ssid = admin.ssid ?: return WifiAdmin.SECURITY_UNKNOWN
            val bssid = wifiManager.connectionInfo?.bssid
            val result = try {
                wifiManager.scanResults?.firstOrNull { it.SSID == ssid && (bssid == null || it.BSSID == null || it.BSSID == bssid) }
                    ?: wifiManager.scanResults?.firstOrNull { it.SSID == ssid }
            } catch (e: SecurityException) {
                null
            }
            if (result != null) return securityOfCapabilities(result.capabilities)
            val config = admin.getWifiConfiguration(ssid) ?: return WifiAdmin.SECURITY_UNKNOWN
            return WifiAdmin.getSecurityType(config)
        }

        /** Security from a scan result's capabilities, e.g. "[WPA2-PSK-CCMP][ESS]" or "[ESS]" (open). */
        @JvmStatic
        fun securityOfCapabilities(capabilities: String?): Int {
            val c = capabilities ?: return WifiAdmin.SECURITY_UNKNOWN
            return when {
                c.contains("WEP") -> WifiAdmin.SECURITY_WEP
                c.contains("EAP") -> WifiAdmin.SECURITY_EAP
                c.contains("PSK") || c.contains("SAE") || c.contains("WPA") -> WifiAdmin.SECURITY_PSK
                else -> WifiAdmin.SECURITY_NONE
            }
        }

        /** IP to MAC from the ARP table (path: system property arp.table.path, default /proc/net/arp). */
        @JvmStatic
        fun readArpTable(): Map<String, String> {
            val table = LinkedHashMap<String, String>()
            try {
                File(System.getProperty("arp.table.path", "/proc/net/arp")).readLines().drop(1).forEach { line ->
                    val cols = line.trim().split(Regex("\\s+"))
                    if (cols.size >= 4 && cols[3] != "00:00:00:00:00:00") table[cols[0]] = cols[3].toLowerCase()
                }
            } catch (e: Exception) {
                // no readable table: nothing to compare
            }
            return table
        }

        /** True when the gateway's MAC address is also claimed by another IP (a spoofed gateway). */
        @JvmStatic
        fun isArpSpoofed(table: Map<String, String>, gatewayIp: String?): Boolean {
            if (gatewayIp.isNullOrEmpty()) return false
            val gatewayMac = table[gatewayIp] ?: return false
            return table.any { it.key != gatewayIp && it.value == gatewayMac }
        }

        /** True when every DNS server is the gateway, a private address or a well-known public resolver. */
        @JvmStatic
        fun isDnsSafe(dnsServers: List<String>, gatewayIp: String?): Boolean =
            dnsServers.all { it == gatewayIp || isPrivate(it) || it in KNOWN_DNS }

        private fun isPrivate(ip: String): Boolean {
            val p = ip.split(".").mapNotNull { it.toIntOrNull() }
            if (p.size != 4) return false
            return p[0] == 10 || (p[0] == 172 && p[1] in 16..31) || (p[0] == 192 && p[1] == 168)
        }

        private fun intToIp(ip: Int): String =
            "${ip and 0xff}.${ip shr 8 and 0xff}.${ip shr 16 and 0xff}.${ip shr 24 and 0xff}"
    }
}
