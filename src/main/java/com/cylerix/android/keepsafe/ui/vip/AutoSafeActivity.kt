/*
 * Screen for automatic safety checks: one checkbox backed by the auto_safe preference and a bottom
 * VIP button. Enabling needs VIP status only. Unlike the junk-file settings, no storage permission
 * is checked here. setAutoSafeEnabled stores the flag and posts an AutoSafeCommand on RxBus.
 * Analytics events mark screen shows, switch clicks and VIP clicks.
 */
package com.cylerix.android.keepsafe.ui.vip

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.data.AutoSafeCommand
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.skyunion.android.base.RxBus
import com.skyunion.android.base.common.UserHelper
import com.skyunion.android.base.utils.SPHelper

class AutoSafeActivity : BaseActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    override fun getLayoutId(): Int {
        return com.ikeepapps.android.novasecurity.R.layout.activity_auto_safe
    }

    override fun initData() {
        // Loads the stored flag into the box, off when nothing is stored.
        findViewById<CheckBox>(R.id.cb_set)?.isChecked = SPHelper.getInstance().getBoolean("auto_safe", false)
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_vip)?.setOnClickListener(this)
        findViewById<CheckBox>(R.id.cb_set)?.setOnCheckedChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Same rule as the junk file screen: hidden when UserHelper.isVip() is true, and the show
        // event only on a hidden-to-visible change.
        if (UserHelper.isVip()) {
            if (findViewById<TextView>(R.id.tv_vip)?.visibility != View.GONE) {
                findViewById<TextView>(R.id.tv_vip)?.visibility = View.GONE
            }
        } else {
            if (findViewById<TextView>(R.id.tv_vip)?.visibility != View.VISIBLE) {
                recordUpEvent("AutoCheck_BottomVip_Show")
                findViewById<TextView>(R.id.tv_vip)?.visibility = View.VISIBLE
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        recordUpEvent("AutoCheck_AutoCheck_Show")
        recordUpEvent("AutoDetect_MainPage_Show")
        hasStoragePermission()
        statusBarView.setBackgroundColor(resources.getColor(com.ikeepapps.android.novasecurity.R.color.bg_auto_safe_top))
        titleBar.setBackgroundColorResource(resources.getColor(com.ikeepapps.android.novasecurity.R.color.bg_auto_safe_top))
        titleBar.setSubPageTitle(com.android.skyunion.bonus.R.string.Subscribe_AutoSafe)
    }

    override fun initEvent() {
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // One click records three events, then the VIP screen opens.
            com.ikeepapps.android.novasecurity.R.id.tv_vip -> {
                recordUpEvent("AutoCheck_BottomVip_Click")
                recordUpEvent("VIP_Pop_Show_FromAutoSafetyCheck")
                recordUpEvent("AutoDetect_GoVIP_Click")
                VipActivity.start(this)
            }
            else -> {
            }
        }
    }

    /**
     * 选择状态发生改变时调用
     * @param checkBox 回调事件发生的checkbox
     * @param isChecked 改变后选择框的状态，true代表选择
     */
    override fun onCheckedChanged(checkBox: CompoundButton?, isChecked: Boolean) {
        recordUpEvent("AutoDetect_TimerSwitch_Click")
        if (isChecked) {
            // Without UserHelper.isVip() the VIP screen opens and the switch is reverted.
            if (UserHelper.isVip()) {
                setAutoSafeEnabled(true)
            } else {
                VipActivity.start(this)
                // Reverting re-enters this listener with false, which records the close event and
                // stores false.
                findViewById<CheckBox>(R.id.cb_set)?.isChecked = false
            }
        } else {
            // Recorded on every turn-off, including the revert above.
            recordUpEvent("AutoCheck_AutoCheck_Click")
            setAutoSafeEnabled(false)
        }
    }

    /**
     * The stored preference and the posted AutoSafeCommand always carry the same value.
     */
    private fun setAutoSafeEnabled(boolean: Boolean) {
        SPHelper.getInstance().putBoolean("auto_safe", boolean)
        RxBus.getInstance().post(AutoSafeCommand(boolean))
    }
}
