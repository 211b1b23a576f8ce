/*
 * Guides the user to the system auto-start setting. Tapping the open button dismisses the dialog,
 * logs an analytics event and then passes the host activity to the permission helper. Tapping the
 * background only dismisses. All click wiring happens in initData.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View

import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.statistics.UserEventUtil
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsafe.util.CleanPermissionHelper
import kotlinx.android.synthetic.main.dialog_auto_start.*

class AutoStartDialog : BaseDialog() {
    override fun onKey(di: DialogInterface?, i: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun initViews() {
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_auto_start
    }

    override fun bindViews(view: View?) {
    }

    override fun initData() {
        bg.setOnClickListener { dismiss() }
        btn_open.setOnClickListener {
            dismiss()
            UserEventUtil.logEvent("Permission_AutoStart_Guide_Show")
            CleanPermissionHelper.openAutoStartSetting(requireActivity(), null)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
