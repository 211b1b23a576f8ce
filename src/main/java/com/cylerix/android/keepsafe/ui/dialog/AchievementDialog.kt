/*
 * Shows a star-rating prompt, counts and logs each showing, then routes the rating to a follow-up
 * dialog. On confirm, a non-zero rating picks the follow-up type and logs a five-star or lower
 * event. It then opens AchievementMoreDialog and closes this one. Cancel and taps on the backdrop
 * only log a close event and dismiss.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsafe.util.AchievementHelper
import com.skyunion.android.base.utils.SPHelper
import com.willy.ratingbar.BaseRatingBar

/**
 * Shows the follow-up dialog on its activity's fragment manager after this one closes. The
 * activity is the current host, so a dialog restored after the activity is recreated uses the new
 * one.
 */
class AchievementDialog : BaseDialog() {

    val fragment: FragmentActivity
        get() = requireActivity()

    override fun getLayoutId(): Int {
        return com.ikeepapps.android.novasecurity.R.layout.dialog_achievement
    }

    override fun initData() {}

    override fun initViews() {}

    override fun bindViews(view: View) {
        // Runs on every bind, so a view recreated for the same dialog counts as another showing.
        AchievementHelper.addShowTimes()
        recordUpEvent("More_Setting_RatePop_Show")
        requireView().findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            // With an unrated bar (0 stars), the confirm button does nothing.
            if (requireView().findViewById<BaseRatingBar>(R.id.simpleRatingBar).rating == 0f) {
                return@setOnClickListener
            }
            // Only a full rating gives type 0: 5 stars gives type 0, while 4.5 or 1 star gives
            // type 1.
            val type = if (requireView().findViewById<BaseRatingBar>(R.id.simpleRatingBar).rating >= 5) 0 else 1
            if (requireView().findViewById<BaseRatingBar>(R.id.simpleRatingBar).rating >= 5) {
                recordUpEvent("More_Setting_RatePop_5star")
            } else {
                recordUpEvent("More_Setting_RatePop_4low")
            }
            val dialog = AchievementMoreDialog(type)
            // The follow-up is shown on the activity's fragment manager before this dialog
            // dismisses, so it is not tied to this dialog's lifetime.
            dialog.show(fragment.supportFragmentManager, AchievementMoreDialog::class.java.name)
            dismiss()
            // Written only after a rating is submitted. Cancelling leaves SHOW_TIMES unchanged
            // here.
            SPHelper.getInstance().putInt("SHOW_TIMES", 5)
        }
        requireView().findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            recordUpEvent("More_Setting_RatePop_Close")
            dismiss()
        }
        // Taps on the backdrop view log the same close event as cancel.
        requireView().findViewById<RelativeLayout>(R.id.bg).setOnClickListener {
            recordUpEvent("More_Setting_RatePop_Close")
            dismiss()
        }
        requireView().findViewById<LinearLayout>(R.id.bg_dialog).setOnClickListener {
            // Swallow clicks on the dialog body
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun dismiss() {
        super.dismiss()
    }

    /**
     * Returning false leaves key handling, back included, to the dialog's defaults.
     */
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

}
