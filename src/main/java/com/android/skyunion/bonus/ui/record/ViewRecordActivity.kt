/*
 * Shows a two-tab record screen: the first page is PointFragment and every other page is
 * CashFragment, held in a ViewPager with a TabLayout. initView reports event 5, whitens the status
 * bar and title bar, and fills titleList from two string resources before setting the adapter,
 * whose page count and titles come from that list. setupWithViewPager builds the tabs from the
 * adapter. setupTabs then gives each tab a TextView and colours the selected one blue and the
 * others black.
 */
package com.android.skyunion.bonus.ui.record

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.android.skyunion.bonus.R
import com.android.skyunion.bonus.core.InternalBonusCenter
import com.android.skyunion.bonus.util.BonusUtil
import com.google.android.material.tabs.TabLayout
import com.skyunion.android.base.RxBaseActivity
import com.skyunion.android.base.utils.statusbar.StatusBarUtil

class ViewRecordActivity: RxBaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_bonus_view_records
    }

    /**
     * Assigned in initView before the adapter is attached; RecordPagerAdapter reads it for count
     * and titles, so using the adapter earlier would throw UninitializedPropertyAccessException.
     */
    lateinit var titleList: List<String>
    private var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null

    override fun onBackClick() {
        super.onBackClick()
        finish()
    }

    override fun initView(savedInstanceState: Bundle?) {
        InternalBonusCenter.eventReport(5)
        setStatusBarColor(R.color.white)
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.white))
        titleBar.setSubPageTitle(R.string.MoneyList_Entrance_View)
        BonusUtil.initTitleBar(statusBarView, titleBar, this)
        // Must come before the adapter is set, because getCount reads this list; its two entries
        // give two pages.
        titleList = listOf(
            resources.getString(R.string.MoneyList_Record_Get),
            resources.getString(R.string.MoneyList_Record_Exchange)
        )
        viewPager = findViewById(R.id.viewpager)
        viewPager?.adapter = RecordPagerAdapter(supportFragmentManager)
        tabLayout = findViewById(R.id.tabLayout)
        // Creates one tab per adapter page from getPageTitle, so the tabs exist by the time
        // setupTabs calls getTabAt.
        tabLayout?.setupWithViewPager(viewPager)
        setupTabs(titleList, 0)
    }

    /**
     * Title i goes to tab i; getTabAt returns null past the last tab, so extra titles are skipped.
     * Index picks the tab styled as selected at the start.
     */
    private fun setupTabs(list: List<String>, index: Int) {
        val listener = object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Tabs whose custom view is not a TextView are left unstyled.
                var tab = tab?.customView as? TextView
                tab?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                tab?.setTextColor(resources.getColor(R.color.bonus_color_blue))
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                var tab = tab?.customView as? TextView
                tab?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                tab?.setTextColor(Color.BLACK)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        }

        val size = list.size
        for (i in 0 until size) {
            val textView = TextView(this).apply {
                text = list[i]
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                setTextColor(Color.BLACK)
            }
            tabLayout?.getTabAt(i)?.setCustomView(textView)
        }
        tabLayout?.addOnTabSelectedListener(listener)
        // The listener only reacts to later changes, so the first styling is applied by hand; with
        // index 0, the first tab turns blue and the second stays black.
        listener.onTabSelected(tabLayout?.getTabAt(index))
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment reaches the
     * resumed state.
     */
    inner class RecordPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
            return titleList.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titleList[position]
        }

        override fun getItem(position: Int): Fragment {
            return if (position == 0) PointFragment() else CashFragment()
        }
    }

    override fun initData() {
    }

    override fun initListener() {
    }

    override fun initObserver() {
    }
}
