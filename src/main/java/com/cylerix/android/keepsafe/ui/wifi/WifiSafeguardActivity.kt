package com.cylerix.android.keepsafe.ui.wifi

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Bundle
import android.provider.Settings
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepsafe.adapter.WifiInfoAdapter
import com.cylerix.android.keepsafe.data.WifiInfo
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.ikeepapps.android.novasecurity.R

/**
 * Nearby Wi-Fi networks from the last scan: open ("free") ones first, then the ones that need a
 * password, each group strongest first. A tap opens the system Wi-Fi settings to switch network.
 * The result tells the safety page that the (maybe new) network is not scanned yet.
 */
class WifiSafeguardActivity : BaseActivity() {
    private val adapter = WifiInfoAdapter()

    override fun getLayoutId(): Int = R.layout.activity_wifi_safeguard

    override fun initView(savedInstanceState: Bundle?) {
        titleBar?.setSubPageTitle(com.android.skyunion.bonus.R.string.WiFiSafety_NearWiFi)
        val list = findViewById<RecyclerView>(R.id.rv_wifi_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        adapter.setOnItemClickListener { _, item, _ ->
            if ((item as WifiInfo).type >= 4) startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        }
    }

    override fun initData() {
        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        adapter.clear()
        adapter.addAll(buildList(wifiManager))
        findViewById<TextView>(R.id.tv_wifi_empty)?.visibility = if (adapter.isEmpty) android.view.View.VISIBLE else android.view.View.GONE
        setResult(RESULT_OK, Intent().putExtra("is_no_scan", true))
    }

    private fun buildList(wifiManager: WifiManager): List<WifiInfo> {
        val results = try { wifiManager.scanResults ?: emptyList() } catch (e: SecurityException) { emptyList() }
        val best = results.filter { !it.SSID.isNullOrEmpty() }.groupBy { it.SSID }.map { e -> e.value.maxByOrNull { it.level }!! }
            .sortedByDescending { it.level }
        val free = best.filter { WifiSafeguardPresenter.securityOfCapabilities(it.capabilities) == com.cylerix.android.keepsafe.util.WifiAdmin.SECURITY_NONE }
        val locked = best - free.toSet()
        val rows = ArrayList<WifiInfo>()
        if (free.isNotEmpty()) {
            rows.add(WifiInfo("", "", 0, 0))
            free.forEach { rows.add(WifiInfo(it.SSID, it.capabilities ?: "", it.level, 4)) }
        }
        if (locked.isNotEmpty()) {
            rows.add(WifiInfo("", "", 0, 1))
            locked.forEach { rows.add(WifiInfo(it.SSID, it.capabilities ?: "", it.level, 5)) }
        }
        return rows
    }
}
