/*
 * Shows the dialog_update_loading layout as a plain loading dialog with empty setup hooks. onKey
 * returns false, so keys, including back, are not consumed here.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View

import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.ikeepapps.android.novasecurity.R

/**
 * Loading...
 */
class SettingLoadingDialog : BaseDialog() {

    override fun getLayoutId(): Int {
        return R.layout.dialog_update_loading
    }

    override fun initViews() {

    }

    override fun initData() {
    }

    override fun bindViews(view: View?) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }
}
