/*
 * Lists the devices on the current Wi-Fi network: the phone itself, the gateway, a spacer, then
 * one row per entry of the kernel ARP table. Each reload rebuilds the shared items list in place,
 * labels rows from saved nicknames or from a vendor table keyed by MAC prefix, and tells the
 * adapter to redraw. A timer repeats the reload every five seconds unless a device dialog is open.
 * A nickname confirmed in that dialog is written to preferences, where the next reload picks it
 * up. The vendor table is loaded before the first reload so prefix lookups can match.
 */
package com.cylerix.android.keepsafe.ui.wifi

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.widget.Button
import android.widget.LinearLayout

import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.dialog.OnConfirmListener
import com.cylerix.android.keepsafe.ui.dialog.WifiDeviceInfoDialog
import com.cylerix.android.keepsafe.ui.view.recylerview.CommonAnimator
import com.cylerix.android.keepsafe.ui.view.recylerview.CommonLinearManager
import com.cylerix.android.keepsafe.util.JsonUtil
import com.cylerix.android.keepsafe.util.LogUtil
import com.cylerix.android.keepsafe.util.WifiAdmin
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ikeepapps.android.novasecurity.R
import com.skyunion.android.base.utils.SPHelper

import kotlinx.android.synthetic.main.activity_wifi_shareinfo.*

import org.json.JSONArray

import java.io.BufferedReader
import java.io.FileReader
import java.util.Timer
import java.util.TimerTask

class WifiShareInfoActivity : BaseActivity() {
    /**
     * Shared backing list of the adapter; reloadItems clears and refills it in place, so the
     * adapter keeps the same reference.
     */
    private val items = ArrayList<MultiItemEntity>()
    private var adapter: WifiShareInfoAdapter? = null
    private var deviceInfoDialog: WifiDeviceInfoDialog? = null
    /**
     * Vendor names keyed by MAC prefix from mac.json, filled once by loadMacBrands and read on
     * every reload.
     */
    private val macBrands = HashMap<String, String>()

    override fun initWindow() {
    }

    override fun getLayoutId() = R.layout.activity_wifi_shareinfo

    override fun initView(savedInstanceState: Bundle?) {
        hasStoragePermission()
        rootLayout.setBackgroundColor(resources.getColor(R.color.gradient_blue_start))
        titleBar.setBackgroundColorResource(resources.getColor(R.color.gradient_blue_start))
        titleBar.setSubPageTitle(R.string.text_device_information)
    }

    override fun initListener() {
        findViewById<Button>(R.id.btnSpeedTest).setOnClickListener {
            recordUpEvent("WiFiSafety_Result_Device_Speed_Test_Click")
            // A negative request code means no result comes back to onActivityResult, so this
            // behaves like a plain start.
            startActivityForResult(Intent(this@WifiShareInfoActivity, WifiSpeedActivity::class.java), -1)
        }
    }

    override fun initData() {
        adapter = WifiShareInfoAdapter(items)
        rvWifiShareInfo.adapter = adapter
        rvWifiShareInfo.layoutManager = CommonLinearManager(this)
        rvWifiShareInfo.itemAnimator = CommonAnimator()

        loadMacBrands()
        reloadItems()

        // The first run comes five seconds after setup and then every five seconds; run executes
        // on the timer thread, so view work is posted to the UI thread, and the timer cancels
        // itself once the activity is finishing.
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                if (isFinishing) timer.cancel() else runOnUiThread {
                    // Skipping the reload while the dialog is open keeps the rows, including the
                    // item the dialog edits, from being replaced underneath it.
                    if (deviceInfoDialog?.isShowing() == true) {
                        LogUtil.log(TAG, "对话框还在显示，不刷新View")
                    } else {
                        reloadItems()
                    }
                }
            }
        }, 5000, 5000)

        // Called once here, so the count reflects the items of the first reload.
        showDeviceCount()
    }

    private fun showDeviceCount() {
        var deviceCount = countDevices().toString()
        val stringNowScan = getString(R.string.text_device_num, deviceCount)
        val spannableStr = SpannableString(stringNowScan)
        if (!TextUtils.isEmpty(deviceCount)) {
            // Colours the first occurrence of the count in the formatted text; for a count of 4 in
            // a text starting with "4", the span covers index 0 to 1.
            val start = stringNowScan.indexOf(deviceCount)
            val end = start + deviceCount.length
            spannableStr.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.notification_red)),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        tvDescription.text = spannableStr
    }

    /**
     * Order matters: fixed rows go first, ARP rows follow, and brands are applied only after both
     * are in the list.
     */
    private fun reloadItems() {
        val startTime = System.currentTimeMillis()
        items.clear()
        addLocalDevices()
        items.addAll(readArpDevices())
        applyMacBrands()
        adapter?.notifyDataSetChanged()

        val otherTime = System.currentTimeMillis() - startTime
        LogUtil.log(TAG, "time耗时为:$otherTime")
    }

    private fun applyMacBrands() {
        // This is the JSON written by saveShareInfo.
        val shareInfoJson = SPHelper.getInstance().getString("WIFI_SHARE_INFO", "")
        val shareInfoItems = JsonUtil.parseList(WifiShareInfoItem::class.java, shareInfoJson)
        val macBrands = HashMap<String, String>()
        for (item in shareInfoItems) {
            macBrands[item.mac] = item.brand
        }
        for (item in items) {
            if (item is WifiShareInfoItem) {
                // Precedence is an exact MAC match from saved info, then the vendor table on the
                // first eight characters in upper case (for "aa:bb:cc:dd:ee:ff" the key is
                // "AA:BB:CC"), else an empty brand so the row falls back to its name.
                item.brand = macBrands[item.mac] ?: this.macBrands[item.mac.take(8).toUpperCase()] ?: ""
            }
        }
    }

    private fun addLocalDevices() {
        WifiShareInfoItem().let {
            it.type = WifiShareInfoItem.meType
            it.name = getString(R.string.text_my_device)
            // Fixed MAC values give the phone and gateway rows stable keys, so nicknames saved for
            // them are found again on the next reload.
            it.mac = "111"
            it.ip = WifiAdmin.getLocalIp(this)
            items.add(it)
        }

        WifiShareInfoItem().let {
            it.type = WifiShareInfoItem.apType
            it.name = "WIFI AP"
            it.mac = "222"
            val wifiAdmin = WifiAdmin(this)
            it.ip = wifiAdmin.getGatewayIp()
            items.add(it)
        }

        // Spacer row with item type 1, drawn with the space layout between the fixed rows and the
        // ARP rows.
        items.add(WifiShareInfoItemSpace())
    }

    private fun loadMacBrands() {
        val inputStream = assets.open("mac.json")
        val jsonString = inputStream.use { String(it.readBytes()) }
        val jsonArray = JSONArray(jsonString)
        for (i in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.getJSONObject(i)
            val macPrefix = jsonObject.getString("mac_prefix")
            val brand = jsonObject.getString("brand")
            // A later entry with the same prefix overwrites an earlier one.
            macBrands.put(macPrefix, brand)
        }
    }

    private fun countDevices(): Int {
        var n = 0
        for (item in items) {
            if (item is WifiShareInfoItem) {
                // Only the phone and ARP devices count; the gateway row and the spacer are
                // skipped, so phone, gateway, spacer and three ARP rows give 4.
                if (item.type != WifiShareInfoItem.meType && item.type != WifiShareInfoItem.deviceType) {
                    continue
                }
                n++
            }
        }
        return n
    }

    private fun readArpDevices(): List<WifiShareInfoItem> {
        val macDeviceMap = ArrayList<WifiShareInfoItem>()
        try {
            // The table path can be overridden through the arp.table.path system property;
            // otherwise the kernel's /proc/net/arp is read.
            BufferedReader(FileReader(System.getProperty("arp.table.path", "/proc/net/arp"))).use { bufferedReader ->
            // the first line is the table header
            var line = bufferedReader.readLine()
            while (line != null) {
                line = bufferedReader.readLine()
                if (line == null) {
                    break
                }
                val split = line.split("[ ]+".toRegex())
                if (split.size < 6) {
                    continue
                }
                val ip = split[0]
                val mac = split[3]
                val device = split[2]

                val shareInfoItem = WifiShareInfoItem()
                shareInfoItem.ip = ip
                shareInfoItem.mac = mac
                shareInfoItem.type = WifiShareInfoItem.deviceType
                shareInfoItem.name = getString(R.string.text_unknown_device)
                macDeviceMap.add(shareInfoItem)
            }
            }
        } catch (e: Exception) {
            // A read or parse failure is printed, and the rows collected so far, possibly none,
            // are returned.
            e.printStackTrace()
        }
        return macDeviceMap
    }

    private fun saveShareInfo() {
        var shareItems = ArrayList<MultiItemEntity>()
        for (item in items) {
            if (item is WifiShareInfoItem) {
                shareItems.add(item)
            }
        }
        // Every WifiShareInfoItem is stored, including the phone and gateway rows and any vendor
        // brand already applied, so those brands later win as exact MAC matches in applyMacBrands.
        SPHelper.getInstance().putString("WIFI_SHARE_INFO", JsonUtil.toJson(shareItems))
    }

    private inner class WifiShareInfoAdapter(data: List<MultiItemEntity>) :
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

        init {
            // Type 0 is the device row and 1 the spacer; these match the values returned by
            // getItemType of the two item classes.
            addItemType(0, R.layout.item_wifishare_info)
            addItemType(1, R.layout.item_wifishare_info_space)
        }

        override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
            bindItemView(helper, item)
        }

        protected fun bindItemView(helper: BaseViewHolder, itemEntity: MultiItemEntity) {
            if (itemEntity.itemType == 0) {
                val item = itemEntity as WifiShareInfoItem

                // A nickname or vendor brand replaces the default name when present.
                val name = if (TextUtils.isEmpty(item.brand)) item.name else item.brand
                if (item.type == WifiShareInfoItem.meType) {
                    helper.setImageResource(R.id.ivIcon, R.drawable.list_ic_me)
                    helper.setVisible(R.id.viewLine, true)
                } else if (item.type == WifiShareInfoItem.apType) {
                    helper.setImageResource(R.id.ivIcon, R.drawable.list_ic_wifiap)
                    helper.setVisible(R.id.viewLine, false)
                } else if (item.type == WifiShareInfoItem.deviceType) {
                    helper.setImageResource(R.id.ivIcon, R.drawable.ic_device)
                    helper.setVisible(R.id.viewLine, true)
                }
                helper.setText(R.id.tvDevice, name)
                helper.getView<LinearLayout>(R.id.ll_wifi_info).setOnClickListener {
                    recordUpEvent("WiFiSafety_Result_Device_Detail_Show")
                    // Any earlier dialog is dismissed first, so deviceInfoDialog refers to the
                    // dialog now on screen, which the timer checks.
                    deviceInfoDialog?.dismissDialog()
                    deviceInfoDialog = WifiDeviceInfoDialog()
                    deviceInfoDialog?.setDeviceInfo(item, object : OnConfirmListener {
                        override fun onConfirm(nickName: String) {
                            item.brand = nickName
                            // The position is read when the user confirms, and the edit is saved
                            // right away so the next timed reload keeps it.
                            notifyItemChanged(helper.adapterPosition)
                            saveShareInfo()
                        }
                    })
                    deviceInfoDialog?.showDialog(getSupportFragmentManager())
                }
                helper.setText(R.id.tvIp, item.ip)
            }
        }
    }


    class WifiShareInfoItemSpace : MultiItemEntity {
        override fun getItemType(): Int {
            return 1
        }
    }

    class WifiShareInfoItem : MultiItemEntity {
        /**
         * Returns meType (0) for every instance, so phone, gateway and ARP devices all use the row
         * layout; the type field only picks the icon and divider in bindItemView.
         */
        override fun getItemType(): Int {
            return meType
        }

        var name: String = ""
        var brand: String = ""
        var type: Int = 0
        var ip: String = ""
        var mac: String = ""

        companion object {
            private const val TYPE_ME = 0
            private const val TYPE_AP = 1
            private const val TYPE_DEVICE = 2

            val meType: Int
                get() = TYPE_ME
            val apType: Int
                get() = TYPE_AP
            val deviceType: Int
                get() = TYPE_DEVICE
        }
    }

    companion object

}
