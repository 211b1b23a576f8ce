package com.cylerix.android.keepsafe.ui.flow

import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepsafe.adapter.FlowAppInfoAdapter
import com.cylerix.android.keepsafe.data.FlowAppInfo
import com.cylerix.android.keepsafe.util.ScanFlowMonitoringCallback
import com.cylerix.android.keepsafe.util.scanFlowApps

/**
 * Apps ranked by the traffic they used today ([monthly] false) or this month, on mobile data or
 * Wi-Fi; the totals go to [FlowMonitoringActivity].
 */
abstract class RankFragment(private val monthly: Boolean) : Fragment() {
    private val adapter = FlowAppInfoAdapter()
    private val main = Handler(Looper.getMainLooper())
    @Volatile
    private var loadFinished = false
    private var networkType = ConnectivityManager.TYPE_MOBILE
    private var firstResult = true
    private var generation = 0

    fun isLoadFinished(): Boolean = loadFinished

    /** Ranks again for mobile data or Wi-Fi. */
    fun changeFlowType(isMobile: Boolean) {
        networkType = if (isMobile) ConnectivityManager.TYPE_MOBILE else ConnectivityManager.TYPE_WIFI
        if (view != null) load()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = RecyclerView(inflater.context)
        list.layoutManager = LinearLayoutManager(inflater.context)
        list.adapter = adapter
        return list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        load()
    }

    private fun load() {
        loadFinished = false
        val gen = ++generation
        val type = networkType
        val context = requireContext().applicationContext
        Thread {
            scanFlowApps(context, false, type, monthly, object : ScanFlowMonitoringCallback {
                override fun onScanResult(list: List<FlowAppInfo>?, total: Long) {
                    val sorted = (list ?: emptyList()).sortedByDescending { it.flow }
                    main.post { if (gen == generation) show(sorted, total) }
                }
            })
        }.start()
    }

    private fun show(list: List<FlowAppInfo>, total: Long) {
        adapter.clear()
        adapter.setAllFlow(total)
        adapter.addAll(list)
        loadFinished = true
        val host = activity as? FlowMonitoringActivity ?: return
        val day = if (monthly) null else total
        val month = if (monthly) total else null
        if (firstResult) host.updateTrafficAnimated(day, month) else host.updateTraffic(day, month)
        firstResult = false
        host.dismissLoadingIfAllLoaded()
    }
}

class RankDailyFragment : RankFragment(false)

class RankMonthlyFragment : RankFragment(true)
