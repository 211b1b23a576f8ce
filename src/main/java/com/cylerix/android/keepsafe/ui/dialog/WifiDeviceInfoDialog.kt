package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsafe.ui.wifi.WifiShareInfoActivity
import com.ikeepapps.android.novasecurity.R

/** A LAN device's IP and MAC address, with a field to give it a name. */
class WifiDeviceInfoDialog : BaseDialog() {
    private var item: WifiShareInfoActivity.WifiShareInfoItem? = null
    private var listener: OnConfirmListener? = null

    fun setDeviceInfo(item: WifiShareInfoActivity.WifiShareInfoItem, listener: OnConfirmListener) {
        this.item = item
        this.listener = listener
    }

    fun showDialog(manager: FragmentManager) = show(manager)

    fun dismissDialog() {
        if (isAdded) dismissAllowingStateLoss()
    }

    fun isShowing(): Boolean = dialog?.isShowing == true

    override fun getLayoutId(): Int = R.layout.dialog_wifi_device_info

    override fun initViews() {}

    override fun bindViews(view: View) {
        val device = item ?: return
        view.findViewById<TextView>(R.id.tvDeviceIp).text = device.ip
        view.findViewById<TextView>(R.id.tvDeviceMac).text = device.mac
        val name = view.findViewById<EditText>(R.id.etDeviceName)
        name.setText(if (device.brand.isEmpty()) device.name else device.brand)
        view.findViewById<Button>(R.id.btnDeviceCancel).setOnClickListener { dismissDialog() }
        view.findViewById<Button>(R.id.btnDeviceConfirm).setOnClickListener {
            val text = name.text.toString().trim()
            if (text.isNotEmpty()) listener?.onConfirm(text)
            dismissDialog()
        }
    }

    override fun initData() {}

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean = false
}
