/*
 * Settings page for automatic junk cleaning: one checkbox backed by the auto_junk_file preference.
 * Turning it on needs VIP status and storage permission. If either is missing, the page opens the
 * VIP screen or asks for permission and unchecks the box. setAutoJunkEnabled stores the flag and
 * posts an AutoJunkFileCommand on RxBus. When permission is granted later, the host activity
 * forwards the grant to onPermissionsGranted, which checks the box and enables the feature.
 */
package com.cylerix.android.keepsafe.ui.vip

import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton

import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.data.AutoJunkFileCommand
import com.cylerix.android.keepsafe.ui.base.BaseFragment
import com.skyunion.android.base.RxBus
import com.skyunion.android.base.common.UserHelper
import com.skyunion.android.base.utils.PermissionsHelper
import com.skyunion.android.base.utils.SPHelper

class AutoJunkFileSetFragment : BaseFragment(), CompoundButton.OnCheckedChangeListener {

    override fun getLayoutId(): Int {
        return com.ikeepapps.android.novasecurity.R.layout.fragment_auto_junk_file_set
    }

    override fun initData() {
    }

    override fun initListener() {
        view?.findViewById<CheckBox>(R.id.cb_set)?.setOnCheckedChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Syncs the box with the stored flag on each resume. If this checks the box,
        // onCheckedChanged runs, and its early return keeps it from enabling a second time.
        view?.findViewById<CheckBox>(R.id.cb_set)?.isChecked = SPHelper.getInstance().getBoolean("auto_junk_file", false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showContent()
        hideLoading()
    }

    /**
     * 选择状态发生改变时调用
     * @param checkBox 回调事件发生的checkbox
     * @param isChecked 改变后选择框的状态，true代表选择
     */
    override fun onCheckedChanged(checkBox: CompoundButton?, isChecked: Boolean) {
        recordUpEvent("AutoClean_TimerSwitch_Click")
        if (isChecked) {
            // The flag is already stored, for example when onResume just synced the box, so
            // nothing is written or posted again.
            if (SPHelper.getInstance().getBoolean("auto_junk_file", false)) {
                return
            }
            // Enabling needs UserHelper.isVip() and storage permission. Otherwise the switch reverts.
            if (UserHelper.isVip()) {
                if (checkStoragePermission()) {
                    setAutoJunkEnabled(true)
                } else {
                    // The result goes to the host activity, which forwards grants to
                    // onPermissionsGranted below.
                    PermissionsHelper.requestPermissions(activity, getRationaleListener(),
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    // Unchecking re-enters this listener with false, which records the close event
                    // and stores false.
                    view?.findViewById<CheckBox>(R.id.cb_set)?.isChecked = false
                }
            } else {
                activity?.let {
                    VipActivity.start(it)
                }
                // Same revert as above, made after the VIP screen is started.
                view?.findViewById<CheckBox>(R.id.cb_set)?.isChecked = false
            }
        } else {
            recordUpEvent("AutoClean_Setting_Close_Click")
            setAutoJunkEnabled(false)
        }
    }

    private fun setAutoJunkEnabled(boolean: Boolean) {
        SPHelper.getInstance().putBoolean("auto_junk_file", boolean)
        RxBus.getInstance().post(AutoJunkFileCommand(boolean))
    }

    /**
     * True only when both write and read storage permissions are held.
     */
    fun checkStoragePermission(): Boolean {
        return PermissionsHelper.hasPermissions(context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPermissionsGranted(requestCode: Int, grantPermissions: MutableList<String>) {
        // Only the first granted permission is checked, so the list must not be empty.
        val permission = grantPermissions[0]
        if (permission == Manifest.permission.READ_EXTERNAL_STORAGE
            || permission == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
            // Checking the box runs onCheckedChanged with true before the flag is stored and the
            // command is posted on the next line.
            view?.findViewById<CheckBox>(R.id.cb_set)?.isChecked = true
            setAutoJunkEnabled(true)
        }
    }

    override fun onPermissionsDenied(requestCode: Int, deniedPermissions: MutableList<String>) {
        super.onPermissionsDenied(requestCode, deniedPermissions)
    }
}
