/*
 * Builds a bottom tab bar by inflating a layout into this RelativeLayout and wrapping its Home,
 * optional Money and Me text views as NavView entries. Positions in list are the tab indices.
 * setCurrentTab resets every entry to its normal look and then styles the chosen one. Each click
 * handler does the same and then reports that index to mListener. Money is only added when
 * CheckingUtils.isCheckEnabled() returns true, so Me is index 2 when Money is on and index 1 when
 * it is off.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cylerix.android.keepsafe.util.CheckingUtils
import com.ikeepapps.android.novasecurity.R

/**
 * 底部导航栏view
 *
 * @property list ArrayList<NavView>
 * @property mListener OnTabSelectListener?
 */
class NavigationView @JvmOverloads constructor(context: Context?, set: AttributeSet? = null) :
    RelativeLayout(context, set) {

    /**
     * Tab entries in display order; an entry's index here is the value given to setCurrentTab and
     * onTabSelected.
     */
    var list: ArrayList<NavView> = arrayListOf()

    /**
     * Null until setOnTabSelectListener is called, so clicks before then only change how the tabs
     * look.
     */
    var mListener: OnTabSelectListener? = null

    init {
        setupTabs()
    }

    fun setupTabs() {
        LayoutInflater.from(context).inflate(R.layout.view_navigation, this)

        // Home
        val tv_home = findViewById<TextView>(com.cylerix.android.keepsafe.R.id.tv_home)
        list.add(NavView(tv_home, R.drawable.main_tab_home_selected, R.drawable.main_tab_home_normal, com.android.skyunion.bonus.R.string.Home, com.skyunion.android.base.R.color.t3, com.skyunion.android.base.R.color.t2))

        // Money
        if (CheckingUtils.isCheckEnabled()) {
            val tvMoney = findViewById<TextView>(com.cylerix.android.keepsafe.R.id.tv_money)
            tvMoney.visibility = View.VISIBLE
            // Selected and normal use the same drawable and the same color, so this tab looks the
            // same whether or not it is selected.
            list.add(NavView(tvMoney, R.drawable.make_money, R.drawable.make_money, com.android.skyunion.bonus.R.string.MoneyList, R.color.color_fa3628, R.color.color_fa3628))
        } else {
            val tvMoney = findViewById<TextView>(com.cylerix.android.keepsafe.R.id.tv_money)
            tvMoney.visibility = View.GONE
        }

        // Me
        val tv_me = findViewById<TextView>(com.cylerix.android.keepsafe.R.id.tv_me)
        list.add(NavView(tv_me, R.drawable.main_tab_more_selected, R.drawable.main_tab_more_normal, com.android.skyunion.bonus.R.string.MyList, com.skyunion.android.base.R.color.t3, com.skyunion.android.base.R.color.t2))

        setCurrentTab(0)

        for (index: Int in 0 until list.size) {
            // Each pass captures its own index, so every tab reports its own position; its look is
            // updated before the listener is told.
            list[index].textView.setOnClickListener { _ ->
                setCurrentTab(index)
                mListener?.onTabSelected(index)
            }
        }
    }

    /**
     * 设置选中的tab
     *
     * @param index Int
     */
    fun setCurrentTab(index: Int) {
        // Any exception, such as an index outside list, is swallowed; because setAllNormal has
        // already run, such an index leaves every tab in its normal look.
        try {
            setAllNormal()

            list[index].apply {
                textView.text = context.getString(selectText)
                textView.setTextColor(ContextCompat.getColor(context, selectColor))
                textView.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(context, selectImageView),
                    null,
                    null
                )
            }

        } catch (e: Exception) {
        }
    }

    /**
     * 设置所有tab为默认状态
     */
    fun setAllNormal() {
        if (list != null) {
            for (view in list) {
                view.apply {
                    // The label uses selectText in both states, so only the color and top drawable
                    // show which tab is selected.
                    textView.text = context.getString(selectText)
                    textView.setTextColor(ContextCompat.getColor(context, normalColor))
                    textView.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        ContextCompat.getDrawable(context, normalImageView),
                        null,
                        null
                    )
                }
            }
        }
    }

    fun setOnTabSelectListener(listener: OnTabSelectListener) {
        this.mListener = listener
    }

    interface OnTabSelectListener {
        fun onTabSelected(index: Int)
    }

    /**
     * Holds resource ids, not loaded resources: drawable ids for the top icon, a string id for the
     * label and color ids for the text.
     */
    data class NavView(
        val textView: TextView,
        val selectImageView: Int,
        val normalImageView: Int,
        val selectText: Int,
        val selectColor: Int,
        val normalColor: Int
    )

}
