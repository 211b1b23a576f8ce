/*
 * Shows a one-screen permission tip that lists only the missing permissions among usage stats,
 * accessibility service and BACKGROUND_POP. The visible rows are numbered with step badges in
 * order. The host passes the list through setPermissions and the action through setConfirmClick
 * before the view is bound. The accelerate row and the confirm button both run that action, and
 * the close icon only dismisses.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsafe.util.getAccessibilityName

class AcceleratePermissionTipDialog : BaseDialog() {
    private val stepImages = ArrayList<ImageView>()
    /**
     * setPermissions replaces this with the caller's own list, not a copy. Changes the caller
     * makes to it before bindViews still decide which rows show.
     */
    private var permissions = ArrayList<String>()

    override fun getLayoutId(): Int = com.ikeepapps.android.novasecurity.R.layout.dialog_accelerate_permission_tip

    override fun initViews() {}

    override fun bindViews(view: View) {
        if(!permissions.contains("android.permission.PACKAGE_USAGE_STATS")){
            requireView().findViewById<LinearLayout>(R.id.vgStatus).visibility = View.GONE
        } else {
            stepImages.add(requireView().findViewById(R.id.ivUsage))
        }
        if(!permissions.contains("android.permission.BIND_ACCESSIBILITY_SERVICE")){
            requireView().findViewById<LinearLayout>(R.id.vgAccessibility).visibility = View.GONE
        } else {
            stepImages.add(requireView().findViewById(R.id.ivAccessibility))
        }
        if(!permissions.contains("BACKGROUND_POP")){
            requireView().findViewById<LinearLayout>(R.id.vgBackground).visibility = View.GONE
        } else {
            stepImages.add(requireView().findViewById(R.id.ivBackground))
        }
        val images = intArrayOf(
                com.ikeepapps.android.novasecurity.R.drawable.ic_permission_step1,
                com.ikeepapps.android.novasecurity.R.drawable.ic_permission_step2,
                com.ikeepapps.android.novasecurity.R.drawable.ic_permission_step3
        )
        // Visible rows take step1, step2 and step3 in the order usage, accessibility, background.
        // A hidden row takes no badge, so with only background missing it shows step1.
        stepImages.forEachIndexed { index, imageView ->
            imageView.setImageResource(images[index])
        }
        requireView().findViewById<TextView>(R.id.tvAssist).text =
                getAccessibilityName(context!!)
    }

    override fun initData() {
        requireView().findViewById<LinearLayout>(R.id.vgAccelerate).setOnClickListener {
            // With no action set, the ?. call makes the tap do nothing and the dialog stays open.
            confirmClick?.invoke()
        }
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            // The close icon only dismisses and never runs the confirm action.
            dismiss()
        }
        requireView().findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            confirmClick?.invoke()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean = false

    private var confirmClick: (() -> Unit)? = null

    fun setPermissions(lackPermissionList: ArrayList<String>) {
        permissions = lackPermissionList
    }

    fun setConfirmClick(confirmClick: () -> Unit) {
        this.confirmClick = confirmClick
    }

    fun notifyDismiss(): () -> Unit {
        // Unlike the click handlers, this throws UninitializedPropertyAccessException when no
        // action has been set.
        return confirmClick ?: throw UninitializedPropertyAccessException("lateinit property confirmClick has not been initialized")
    }
}
