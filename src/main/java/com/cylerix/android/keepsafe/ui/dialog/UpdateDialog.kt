/*
 * Shows an app update prompt built from a VersionModel passed through setModel, which must happen
 * before initViews for the text and force settings to apply. A force_type of 1 hides the close and
 * next-time controls, makes the dialog non-cancelable and consumes keys in onKey. Otherwise "next
 * time" records the version in the ignore_version preference set, unless force_type is 2. Update
 * opens the store page for this package without dismissing the dialog.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.text.method.ScrollingMovementMethod
import android.view.KeyEvent
import android.view.View

import androidx.fragment.app.FragmentManager

import com.cylerix.android.keepsafe.data.net.model.VersionModel
import com.cylerix.android.keepsafe.statistics.UserEventUtil
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.ikeepapps.android.novasecurity.R
import com.skyunion.android.base.utils.CommonUtil
import com.skyunion.android.base.utils.SPHelper
import kotlinx.android.synthetic.main.dialog_update.*

class UpdateDialog : BaseDialog() {

    override fun getLayoutId(): Int {
        return R.layout.dialog_update
    }

    override fun initViews() {
        model?.run {
            tvUpdateContent.text = comment
            tvUpdateContent.movementMethod = ScrollingMovementMethod.getInstance()
            // With force_type 1 both ways out are hidden, so only the update button remains.
            tvNextTime.visibility = if (force_type == 1) View.GONE else View.VISIBLE
            ivClose.visibility = if (force_type == 1) View.GONE else View.VISIBLE
            //强制更新状态
            setCancelable(force_type != 1)
        }
    }

    override fun initData() {
        tvNextTime.setOnClickListener {
            UserEventUtil.logEvent("Sidebar_About_UpdateDialogNextTime_Click")
            model?.run {
                UserEventUtil.logEvent("UpdatePopup_Next_Click")
                if (force_type != 2) {
                    // This copies the stored set into a new HashSet, adds the version and writes
                    // the whole set back. A version that is already present leaves the set
                    // unchanged.
                    val set = HashSet(SPHelper.getInstance().getStringSet("ignore_version"))
                    set.add(version)
                    SPHelper.getInstance().putStringSet("ignore_version", set)
                }
            }
            dismiss()
        }
        ivClose.setOnClickListener {
            UserEventUtil.logEvent("UpdatePopup_Close_Click")
            dismiss()
        }
        tvUpdate.setOnClickListener {
            UserEventUtil.logEvent("Sidebar_About_UpdateDialogUpadateNow_Click")
            UserEventUtil.logEvent("UpdatePopup_Update_Click")
            // There is no dismiss here, so the dialog stays up after the store opens; with
            // force_type 1 it cannot be closed at all.
            CommonUtil.openMarket(activity, context!!.packageName)
        }
    }

    override fun bindViews(view: View) {
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the key event, so with force_type 1 the back key does not close
        // the dialog. A null model gives false.
        return model?.force_type == 1
    }

    private var model: VersionModel? = null

    fun setModel(model: VersionModel) {
        this.model = model
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        UserEventUtil.logEvent("UpdatePopup_Show")
    }

    override fun onDestroy() {
        super.onDestroy()
        // The model is cleared here, so a reused instance needs setModel again before it is shown.
        model = null
    }
}
