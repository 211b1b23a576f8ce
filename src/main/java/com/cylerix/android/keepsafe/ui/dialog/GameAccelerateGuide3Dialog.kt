package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.cylerix.android.keepsafe.ui.base.BaseDialog

/**
 * Game booster, first visit without a game icon to point at: tells how to add games (tap "+")
 * and boost them (tap a game). [gameCount] is the number of tiles in the grid, the "+" tile
 * included.
 */
class GameAccelerateGuide3Dialog() : BaseDialog() {

    constructor(gameCount: Int?) : this() {
        arguments = Bundle().apply { gameCount?.let { putInt("game_count", it) } }
    }

    // Kept in the arguments, so a dialog restored after the activity is recreated keeps it.
    private val gameCount: Int?
        get() = arguments?.getInt("game_count")

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean = false

    override fun getLayoutId(): Int = com.ikeepapps.android.novasecurity.R.layout.dialog_game_accelerate_guide3

    override fun initViews() {
    }

    override fun initData() {
    }

    override fun bindViews(view: View?) {
        val games = ((gameCount ?: 0) - 1).coerceAtLeast(0)
        view?.findViewById<TextView>(com.ikeepapps.android.novasecurity.R.id.dialog_content)?.text =
            if (games == 0) getString(com.ikeepapps.android.novasecurity.R.string.GameAcceleration_Guide_AddGame)
            else getString(com.ikeepapps.android.novasecurity.R.string.GameAcceleration_Guide_Boost)
        view?.findViewById<View>(com.ikeepapps.android.novasecurity.R.id.btn_confirm)?.setOnClickListener { dismiss() }
    }
}
