/*
 * Shows a two-mode prompt whose texts and action depend on an integer type kept in the fragment
 * arguments. Type 0 opens this app's store page, and any other value opens the feedback screen.
 * The secondary constructor writes the type into a Bundle, and the getter reads it back through
 * requireArguments(). bindViews fills the texts and wires the action button and the background,
 * and initData wires the skip button.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsafe.ui.setting.FeedbackActivity
import com.skyunion.android.base.utils.CommonUtil
import kotlinx.android.synthetic.main.dialog_achievement_more.*

class AchievementMoreDialog() : BaseDialog() {

    // Fragments are recreated through the no-argument constructor, so the value goes into
    // arguments rather than a field.
    constructor(type: Int) : this() {
        arguments = Bundle().apply { putInt("type", type) }
    }

    // Kept in the arguments, so a dialog restored after the activity is recreated keeps it.
    val type: Int
        get() = requireArguments().getInt("type")

    override fun onKey(dialog: DialogInterface, i: Int, event: KeyEvent): Boolean {
        return false
    }

    override fun initViews() {}
    override fun getLayoutId(): Int {
        return R.layout.dialog_achievement_more
    }

    override fun bindViews(view: View) {
        // Any value other than 0, such as 1 or -1, takes the feedback texts here and the feedback
        // action below.
        if(type == 0){
            tv_title.text = getString(R.string.more_txt_rate6)
            tv_content.text = getString(R.string.more_txt_rate7)
            txv_save.text = getString(R.string.more_txt_rate6)
        }else{
            tv_title.text = getString(R.string.more_txt_rate3)
            tv_content.text = getString(R.string.more_txt_rate4)
            txv_save.text = getString(R.string.more_txt_rate5)
        }
        txv_save.setOnClickListener {
            if(type == 0)
            {
                // Passes this app's own package name, so the store page that opens is for this
                // app.
                CommonUtil.openMarket(activity,context!!.packageName)
            }else{
                startActivity(
                    Intent(
                        context,
                        FeedbackActivity::class.java
                    )
                )
            }
            // Runs after either branch, so the dialog closes once the store page or the feedback
            // screen has been requested.
            dismiss()
        }
        bg.setOnClickListener { dismiss() }
        // Swallow clicks on the dialog body so they don't reach the dismissing background
        bg_dialog.setOnClickListener { }
    }

    override fun initData() {
        txv_skip.setOnClickListener { dismiss() }
    }

    override fun dismiss() {
        super.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
