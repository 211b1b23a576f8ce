/*
 * A dialog that lists three tip strings on separate lines and offers two exits. Tapping the
 * hintOut layout just dismisses, while the more-detail text opens the rules activity through
 * BonusCenter and then dismisses. Each show overload calls super first and then writes false to
 * the shared preference sp_show_money_rules_once_bool. Views come from a per-instance cache that
 * is cleared when the view is destroyed.
 */
package com.android.skyunion.bonus.ui.hint

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.fragment.app.FragmentManager
import com.android.skyunion.bonus.R
import com.android.skyunion.bonus.base.BonusBaseDialog
import com.android.skyunion.bonus.core.BonusCenter
import com.skyunion.android.base.utils.SPHelper

class HintDialog : BonusBaseDialog() {
    override fun getLayoutId(): Int {
        return R.layout.bonus_dialog_hint
    }

    /**
     * Returning false leaves every key event unhandled by this dialog.
     */
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    override fun initView(view: View) {
        getCachedView(R.id.tvDesc)?.let {
            (it as TextView).text = getString(R.string.Tip_Content1) + "\n" +
                    getString(R.string.Tip_Content2) + "\n" +
                    getString(R.string.Tip_Content3)
        }

        getCachedView(R.id.hintOut)?.let {
            (it as RelativeLayout).setOnClickListener {

                dismiss()
            }
        }

        getCachedView(R.id.tvMoreDetail)?.let {
            (it as TextView).setOnClickListener {
                // The activity is started before dismiss, while the fragment still has a context;
                // requireContext throws when the fragment is not attached.
                BonusCenter.startHintActivity(requireContext())
                dismiss()
            }
        }
    }

    override fun initListener() {

    }

    override fun initData() {

    }

    override fun show(manager: FragmentManager?) {
        super.show(manager)
        // The flag is written on every show, not only the first.
        SPHelper.getInstance().putBoolean("sp_show_money_rules_once_bool", false)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        SPHelper.getInstance().putBoolean("sp_show_money_rules_once_bool", false)
    }

    fun notifyDismissListener(){
        viewCache?.clear()
    }

    private var viewCache: HashMap<Int,View?>? = null
    fun getCachedView(@IdRes viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var contentView = viewCache!![viewId]
        if (contentView == null) {
            // Before the view exists, or after it is destroyed, this returns null without caching,
            // so the callers' let blocks are skipped.
            val view = view ?: return null
            contentView = view.findViewById(viewId) ?: return null
            viewCache!![viewId] = contentView
        }
        return contentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        notifyDismissListener()
    }
}
