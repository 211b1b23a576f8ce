/*
 * Shows a dismiss-only guide dialog for one app, whose icon arrives as raw bytes. The constructor
 * stores the bytes in the fragment arguments, and bindViews decodes them to a 74dp square bitmap
 * that GlideUtils loads into ivIcon. Tapping the confirm button or the whole outer layout closes
 * the dialog, and onKey consumes no keys.
 */
package com.cylerix.android.keepclean.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.skyunion.android.base.utils.BitmapUtil
import com.skyunion.android.base.utils.DeviceUtils
import com.skyunion.android.base.utils.GlideUtils
import kotlinx.android.synthetic.main.dialog_game_accelerate_guide1.*

class GameAccelerateGuide1Dialog() : BaseDialog() {

    // Stores the bytes under the same "icon" key the icon getter reads, so the value survives
    // re-creation through the empty primary constructor.
    constructor(icon: ByteArray) : this() {
        arguments = Bundle().apply { putByteArray("icon", icon) }
    }

    // Kept in the arguments, so a dialog restored after the activity is recreated keeps it.
    private val icon: ByteArray
        get() = requireArguments().getByteArray("icon")!!
    private var subtitle: String = ""

    // Returning false means this listener consumes no key, back included.
    override fun onKey(dialogInterface: DialogInterface?, i: Int, keyEvent: KeyEvent?): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return com.ikeepapps.android.novasecurity.R.layout.dialog_game_accelerate_guide1
    }

    override fun initViews() {
    }

    override fun initListeners() {
        setPaddingView(vgWhole)
    }

    override fun initData() {
        btn_confirm.setOnClickListener {
            dismiss()
        }
        vgWhole.setOnClickListener {
            dismiss()
        }
    }

    override fun bindViews(view: View?) {
        // The icon getter throws if the dialog was built with the empty constructor and no
        // arguments were set.
        val bitmap = BitmapUtil.bytesToBitmap(icon, DeviceUtils.dp2px(74f), DeviceUtils.dp2px(74f))
        GlideUtils.loadBitmap(bitmap, ivIcon)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
