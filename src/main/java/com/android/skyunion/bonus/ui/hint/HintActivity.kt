/*
 * Shows the bonus rules page. It colours the window and title bar, sets the title, then fills
 * three rule TextViews by formatting string resources with values from the withdrawal config and a
 * fixed argument. Views are found through getCachedView, which keeps each found view in a map
 * created on first use.
 */
package com.android.skyunion.bonus.ui.hint

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import com.android.skyunion.baseui.BaseActivity
import com.android.skyunion.bonus.R
import com.android.skyunion.bonus.core.InternalBonusCenter

class HintActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_bonus_hint
    }

    override fun initView(savedInstanceState: Bundle?) {
        initStatusBar()
        window.decorView.setBackgroundColor(resources.getColor(R.color.c3))
        titleBar.setBackgroundColorResource(resources.getColor(R.color.c3))
        titleBar.setSubPageTitle(R.string.Rule_Page_Title)
        getCachedView(R.id.tv8)?.let {
            val structure = applicationContext?.resources?.getString(R.string.Rule_Exchange_Content8)
            // A null config or null max points puts an empty string in its place, so the format
            // call still gets one argument; the !! throws if the resource string could not be
            // read.
            val formatted = java.lang.String.format(structure!!, InternalBonusCenter.getWithdrawalConfig()?.getMaxPoints() ?: "")
            (it as TextView).text = formatted
        }
        getCachedView(R.id.tv9)?.let {
            val structure = applicationContext?.resources?.getString(R.string.Rule_Exchange_Content9)
            val formatted = java.lang.String.format(structure!!, InternalBonusCenter.getWithdrawalConfig()?.getPointsPerCash() ?: "")
            (it as TextView).text = formatted
        }
        getCachedView(R.id.tv10)?.let{
            val structure = applicationContext?.resources?.getString(R.string.Rule_Exchange_Content10)
            val formatted = java.lang.String.format(structure!!, "7")
            (it as TextView).text = formatted
        }
    }

    override fun initObserver() {

    }

    override fun initData() {

    }

    override fun initListener() {

    }

    private var viewCache: HashMap<Int,View?>? = null
    /**
     * An id that findViewById cannot resolve returns null and is not stored, so it is searched
     * again on the next call.
     */
    fun getCachedView(@IdRes viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var contentView = viewCache!![viewId]
        if (contentView == null) {
            contentView = findViewById<View>(viewId) ?: return null
            viewCache!![viewId] = contentView
        }
        return contentView
    }
}
