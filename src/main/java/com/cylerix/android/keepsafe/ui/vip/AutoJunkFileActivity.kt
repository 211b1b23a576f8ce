/*
 * Hosts the automatic junk-clean screen: a ViewPager2 with a settings page and a report page, tabs
 * tied to those pages, and a bottom VIP button. initView fills the titles and fragments in
 * matching order and hands the fragments to AutoJunkFilePagerAdapter. It then attaches a
 * TabLayoutMediator that labels each tab from titles by page index. Analytics events are recorded
 * when the screen, report tab and VIP button show or are clicked. Storage permission grants that
 * reach this activity are passed on to the settings page, which made the request.
 */
package com.cylerix.android.keepsafe.ui.vip

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.adapter.AutoJunkFilePagerAdapter
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.skyunion.android.base.common.UserHelper

class AutoJunkFileActivity : BaseActivity(), View.OnClickListener {
    /**
     * Pages in pager order: index 0 is settings, index 1 is report. titles must keep the same
     * order.
     */
    private var fragments: ArrayList<Fragment>? = null
    private var titles: ArrayList<String>? = null
    /**
     * Kept apart from the list so onPermissionsGranted can reach the settings page directly.
     */
    private var setFragment: AutoJunkFileSetFragment? = null

    override fun getLayoutId(): Int {
        return com.ikeepapps.android.novasecurity.R.layout.activity_auto_junk_file
    }

    override fun initData() {
    }

    override fun initListener() {
        findViewById<ViewPager2>(R.id.viewPager)?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Index 1 is the report page, per the order fragments are added in initView.
                if (1 == position) {
                    recordUpEvent("AutoClean_Report_Show")
                }
            }
        })

        findViewById<TextView>(R.id.tv_vip)?.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // When UserHelper.isVip() is true the bottom VIP button is hidden, otherwise shown.
        if (UserHelper.isVip()) {
            if (findViewById<TextView>(R.id.tv_vip)?.visibility != View.GONE) {
                findViewById<TextView>(R.id.tv_vip)?.visibility = View.GONE
            }
        } else {
            // Checking the current visibility first means the show event fires only when the
            // button goes from hidden to visible, not on every resume.
            if (findViewById<TextView>(R.id.tv_vip)?.visibility != View.VISIBLE) {
                recordUpEvent("AutoClean_BottomVip_Show")
                findViewById<TextView>(R.id.tv_vip)?.visibility = View.VISIBLE
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        recordUpEvent("AutoClean_Setting_Show")
        recordUpEvent("AutoClean_CleanSettingTab_Show")
        hasStoragePermission()
        statusBarView.setBackgroundColor(resources.getColor(com.ikeepapps.android.novasecurity.R.color.gradient_blue_start))
        titleBar.setBackgroundColorResource(resources.getColor(com.ikeepapps.android.novasecurity.R.color.gradient_blue_start))
        titleBar.setSubPageTitle(com.android.skyunion.bonus.R.string.Subscribe_AutoJunkfile)
        // Built in this order before the mediator below reads it by position.
        titles = ArrayList()
        titles?.add(getString(com.android.skyunion.bonus.R.string.Subscribe_Setting))
        titles?.add(getString(com.android.skyunion.bonus.R.string.Subscribe_Report))
        fragments = ArrayList()
        setFragment = AutoJunkFileSetFragment()
        fragments?.add(setFragment!!)
        fragments?.add(AutoJunkFileReportFragment())
        // tabLayout
        findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText(titles!![0]))
        findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText(titles!![1]))

        val autoJunkFilePagerAdapter = AutoJunkFilePagerAdapter(supportFragmentManager, lifecycle)
        autoJunkFilePagerAdapter.setFragments(fragments!!)
        findViewById<ViewPager2>(R.id.viewPager).adapter = autoJunkFilePagerAdapter
        // A limit of 2 covers both pages, so neither page is dropped while swiping between them.
        findViewById<ViewPager2>(R.id.viewPager).offscreenPageLimit = 2
        // The mediator names each tab from titles[position], so titles and fragments must have the
        // same length and order.
        TabLayoutMediator(findViewById(R.id.tabLayout), findViewById(R.id.viewPager), object : TabLayoutMediator.TabConfigurationStrategy{
            override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                tab.text = titles!![position]
            }
        }).attach()
    }

    override fun initEvent() {
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // One click records three events before the VIP screen opens.
            com.ikeepapps.android.novasecurity.R.id.tv_vip -> {
                recordUpEvent("AutoClean_BottomVip_Click")
                recordUpEvent("VIP_Pop_Show_FromAutoClean")
                recordUpEvent("AutoClean_GoVIP_Click")
                VipActivity.start(this)
            }
            else -> {
            }
        }
    }

    override fun onPermissionsGranted(requestCode: Int, grantPermissions: MutableList<String>) {
        super.onPermissionsGranted(requestCode, grantPermissions)
        // Without this forward, the settings switch would stay off after the user grants storage
        // access. setFragment is null until initView runs.
        setFragment?.onPermissionsGranted(requestCode, grantPermissions)
    }
}
