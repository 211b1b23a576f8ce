package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.cylerix.android.keepsafe.ui.base.BaseDialog

/**
 * Game booster: asks for usage access before a game is boosted and launched. Confirm runs the
 * click set with [setConfirmClick] (which opens the usage-access settings).
 */
class GameAccelerateGuide2Dialog : BaseDialog() {
    private var confirmClick: (() -> Unit)? = null

    fun setConfirmClick(click: () -> Unit) {
        confirmClick = click
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean = false

    override fun getLayoutId(): Int = com.ikeepapps.android.novasecurity.R.layout.dialog_game_accelerate_guide2

    override fun initViews() {
    }

    override fun initData() {
    }

    override fun bindViews(view: View?) {
        view?.findViewById<TextView>(com.ikeepapps.android.novasecurity.R.id.dialog_content)
            ?.setText(com.ikeepapps.android.novasecurity.R.string.GameAcceleration_PermissionApplication)
        view?.findViewById<View>(com.ikeepapps.android.novasecurity.R.id.btn_confirm)?.setOnClickListener {
            confirmClick?.invoke()
        }
        view?.findViewById<View>(com.ikeepapps.android.novasecurity.R.id.btn_cancel)?.setOnClickListener { dismiss() }
    }
}
