/*
 * Shows a two-button hint about the floating ball. Each button first dismisses the dialog and then
 * runs the callback the caller set, which defaults to a no-op. The dialog binds no data to its
 * views.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import kotlinx.android.synthetic.main.dialog_floating_ball_hint.*

class RemindFloatBallDialog : BaseDialog() {
    private var closeClick: () -> Unit = {}
    private var stillUseClick: () -> Unit = {}
    fun setCloseClick(click: () -> Unit) { closeClick = click }
    fun setStillUseClick(click: () -> Unit) { stillUseClick = click }


    override fun getLayoutId(): Int {
        return com.ikeepapps.android.novasecurity.R.layout.dialog_floating_ball_hint
    }

    override fun initViews() {}

    override fun initData() {
        btnClose.setOnClickListener({
            dismiss()
            closeClick.invoke()
        })
        btnStillUse.setOnClickListener({
            dismiss()
            stillUseClick.invoke()
        })
    }

    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun bindViews(view: View) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
