/*
 * Presents one security-scan finding in a dialog with ignore and repair actions. The caller stores
 * a Security with setSecurity and a callback with setOnTwoClickListener. bindViews then reads the
 * Security's type code to choose the icon, title, description, and the repair button's label and
 * visibility, and for some types it fills the title with a count. Both buttons dismiss the dialog
 * before handing the same Security to the listener. setSecurity must therefore be called before
 * any click, because onClick dereferences it with !!.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View

import com.cylerix.android.keepsafe.data.Security
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsafe.util.SecurityScanUtils
import com.ikeepapps.android.novasecurity.R
import kotlinx.android.synthetic.main.dialog_safe_check.*

/**
 * 安全专家 检测项弹窗
 */
class SafeCheckDialog : BaseDialog(), View.OnClickListener {

    // This is set only through setSecurity. While it is null, bindViews falls to the else branch
    // of the first when and matches no branch of the second.
    private var security: Security? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_safe_check
    }

    override fun initViews() {

    }

    override fun initData() {
        // Both buttons route to this dialog's onClick, which tells them apart by view id.
        tv_ignore?.setOnClickListener(this)
        tv_repair?.setOnClickListener(this)
    }

    override fun bindViews(view: View?) {
        // This is the default button label. Only types -1, 9, 10, 10001, 10003 and 11 replace it
        // in the second when, and the chosen value is applied again at the end of the method.
        var repairId = com.android.skyunion.bonus.R.string.Safety_Repair
        tv_repair.text = getString(repairId)
        // These image and title defaults survive only for types 4 and 8, whose branch sets just
        // the description.
        var imageId = R.drawable.ic_securityscan_5
        var titleId = com.android.skyunion.bonus.R.string.Safety_BatteryOver

        // 未列出的类型（包括 1）按 USB 项展示
        var desId = when (security?.type) {
            -1 -> {
                imageId = R.drawable.ic_securityscan_7
                titleId = com.android.skyunion.bonus.R.string.safety_txt_protection_none
                com.android.skyunion.bonus.R.string.safety_txt_protection_none2
            }
            0 -> {
                imageId = R.drawable.ic_securityscan_6
                titleId = com.android.skyunion.bonus.R.string.Safety_Content1
                com.android.skyunion.bonus.R.string.Safety_Rooted
            }
            2 -> {
                imageId = R.drawable.ic_securityscan_2
                titleId = com.android.skyunion.bonus.R.string.Safety_WiFiProtecteunopen
                com.android.skyunion.bonus.R.string.Safety_WiFiProtecteunlink
            }
            3 -> {
                imageId = R.drawable.ic_securityscan_4
                titleId = com.android.skyunion.bonus.R.string.Safety_WiFIDangerous
                com.android.skyunion.bonus.R.string.Safety_WiFINopassword
            }
            // Types 4 and 8 share this branch and differ only in the second when, where 4 hides
            // the repair button and 8 shows it.
            4, 8 -> com.android.skyunion.bonus.R.string.Safety_BatteryState
            9 -> {
                imageId = R.drawable.ic_securityscan_8
                titleId = com.android.skyunion.bonus.R.string.safety_txt_Authorityrisk1
                com.android.skyunion.bonus.R.string.safety_txt_Authorityrisk2
            }
            10 -> {
                imageId = R.drawable.ic_securityscan_9
                titleId = com.android.skyunion.bonus.R.string.safety_txt_gpinstall
                com.android.skyunion.bonus.R.string.safety_txt_Authorityrisk4
            }
            10001 -> {
                imageId = R.drawable.ic_securityscan_11
                titleId = com.android.skyunion.bonus.R.string.safety_txt_Authorityrisk3
                com.android.skyunion.bonus.R.string.safety_txt_Threatsfiles
            }
            10003 -> {
                imageId = R.drawable.ic_securityscan_12
                titleId = com.android.skyunion.bonus.R.string.safety_title_appautoscan
                com.android.skyunion.bonus.R.string.safety_txt_authorization_des
            }
            11 -> {
                imageId = R.drawable.ic_securityscan_10
                titleId = com.android.skyunion.bonus.R.string.safety_txt_Authorityrisk5
                com.android.skyunion.bonus.R.string.safety_txt_Authorityrisk6
            }
            else -> {
                imageId = R.drawable.ic_securityscan_1
                titleId = com.android.skyunion.bonus.R.string.Safety_USBstarted
                com.android.skyunion.bonus.R.string.Safety_USBOpened
            }
        }
        // This is the format argument for the title, and it stays 0 for every type except 9, 10
        // and 10001.
        var size = 0
        if (9 == security?.type) { // 无障碍未知服务
            size = SecurityScanUtils.getUnsafeAccessibilityCount(context!!)
        } else if (10 == security?.type) {
            size = SecurityScanUtils.getNonStoreAppCount()
        } else if (10001 == security?.type) {// 恶意软件
            // Type 10001 counts the entries carried in the Security's own list instead of running
            // a scan, so a list of 3 entries gives size 3.
            size = security?.list?.size!!
        }
        iv_pic.setImageResource(imageId)

        // Titles without a placeholder ignore the extra format argument, so one call serves every
        // type. For example, type 9 with two counted services passes 2 into
        // safety_txt_Authorityrisk1.
        tv_title.text = context!!.getString(titleId, size)
        tv_bom.text = context!!.getString(desId)


        // This second pass sets button visibility and label per type. A type not listed here
        // leaves visibility as the layout or an earlier bind left it.
        when (security?.type) {
            -1 -> {
                tv_repair.visibility = View.VISIBLE
                repairId = com.android.skyunion.bonus.R.string.Permissionmanagement_PermissionOpen
            }
            0 -> {
                tv_repair.visibility = View.GONE
            }
            1 -> {
                tv_repair.visibility = View.VISIBLE
            }
            2 -> {
                tv_repair.visibility = View.VISIBLE
            }
            3 -> {
                tv_repair.visibility = View.GONE
            }
            4 -> {
                tv_repair.visibility = View.GONE
            }
            8 -> {
                tv_repair.visibility = View.VISIBLE
            }
            9 -> {
                tv_repair.visibility = View.VISIBLE
                repairId = com.android.skyunion.bonus.R.string.SensitivePermissions_ShowDetails
            }
            10 -> {
                tv_repair.visibility = View.VISIBLE
                repairId = com.android.skyunion.bonus.R.string.SensitivePermissions_ShowDetails
            }
            10001 -> {
                tv_repair.visibility = View.VISIBLE
                repairId = com.android.skyunion.bonus.R.string.SensitivePermissions_ShowDetails
            }
            10003 -> {
                tv_repair.visibility = View.VISIBLE
                repairId = com.android.skyunion.bonus.R.string.Permissionmanagement_PermissionOpen
            }
            11 -> {
                tv_repair.visibility = View.VISIBLE
                // Type 11 is the only type that hides the ignore button, leaving a single button
                // labelled home_txt_clean.
                tv_ignore.visibility = View.GONE
                repairId = com.android.skyunion.bonus.R.string.home_txt_clean
            }
        }
        // This applies whichever label the when chose and overwrites the Safety_Repair text set at
        // the start.
        tv_repair.text = getString(repairId)
    }

    fun setSecurity(type: Security) {
        this.security = type
    }

    // Ignore and repair dismiss first and then notify the listener. If no listener is set, a click
    // only dismisses the dialog.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_ignore -> {
                dismiss()
                listener?.onIgnore(security!!)
            }
            R.id.tv_repair -> {
                dismiss()
                listener?.onRepair(security!!)
            }
            R.id.rl_common_dialog -> dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        println("aaaaaaaaaaaaaaaaaaaaaaa")
    }

    private var listener: OnTwoClickListener? = null
    fun setOnTwoClickListener(listener: OnTwoClickListener?) {
        this.listener = listener
    }

    // Returning false leaves every key, including back, to default handling.
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // The callback receives the Security that was shown, after the dialog has been dismissed.
    interface OnTwoClickListener {
        fun onIgnore(security: Security)

        fun onRepair(security: Security)
    }
}
