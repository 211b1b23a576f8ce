/*
 * Shows data traffic for the current day and month in a two-page tab pager, with a radar and
 * ripple animation while scanning. Totals come in through updateTraffic or updateTrafficAnimated.
 * These store them in dayFlow and monthFlow and refresh the large number for whichever page is
 * selected. Page 0 always reads the day total and page 1 the month total. The animated path slides
 * the scan panel away and adds a title-bar control that opens a popup for picking the traffic
 * type. A pick resets both totals, may show loading and tells both fragments to switch, and two
 * zero totals replace the pager with an empty view.
 */
package com.cylerix.android.keepsafe.ui.flow

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.adapter.RankingPagerAdapter
import com.cylerix.android.keepsafe.data.FlowType
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.AdManager
import com.cylerix.android.keepsafe.widget.EmptyView
import com.cylerix.android.keepsafe.widget.FlowTypePop
import com.cylerix.android.keepsafe.widget.ObjectRippleView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.syvitia.common.DisplayUtil
import com.skyunion.android.base.utils.CommonUtil
import com.skyunion.android.base.utils.FileUtils
import com.skyunion.android.base.utils.SPHelper

import java.util.ArrayList

class FlowMonitoringActivity : BaseActivity(), FlowTypePop.OnFlowTypePopCallBack {
    private var tabTitles: ArrayList<String>? = null

    private var scanAnimator: ObjectAnimator? = null

    private var radarAnimation: Animation? = null

    private var flowTitleView: TextView? = null

    private var flowTypePop: FlowTypePop? = null

    private var fragments: ArrayList<Fragment>? = null

    private var dailyFragment: RankDailyFragment? = null

    private var monthlyFragment: RankMonthlyFragment? = null

    /**
     * -1 means no day total has been reported yet for the current traffic type. The zero checks in
     * updateTraffic compare against 0, so -1 never triggers the empty view.
     */
    private var dayFlow = -1L

    /**
     * Same sentinel as dayFlow, for the month total.
     */
    private var monthFlow = -1L


    override fun getLayoutId(): Int {
        return com.ikeepapps.android.novasecurity.R.layout.activity_flow_monitoring
    }

    override fun initView(savedInstanceState: Bundle?) {
        SPHelper.getInstance().putBoolean("is_first_to_app_flow", false)
        recordUpEvent("DataMonitoring_Scanning_Show")
        hasStoragePermission()
        statusBarView.setBackgroundColor(ContextCompat.getColor(this,
                com.ikeepapps.android.novasecurity.R.color.gradient_blue_start))
        titleBar.setBackgroundColorResource(ContextCompat.getColor(this,
            com.ikeepapps.android.novasecurity.R.color.gradient_blue_start))
        titleBar.setSubPageTitle(com.android.skyunion.bonus.R.string.DataMonitoring)
        tabTitles = ArrayList()

        tabTitles?.add(getString(com.android.skyunion.bonus.R.string.DataMonitoring_Day))
        tabTitles?.add(getString(com.android.skyunion.bonus.R.string.DataMonitoring_Month))
        // Tab order here and the fragment order below must match: index 0 is the daily fragment
        // and index 1 the monthly one. updateFlowText relies on that mapping.
        findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText(tabTitles!![0]))
        findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText(tabTitles!![1]))
        val mAdapter = RankingPagerAdapter(supportFragmentManager, lifecycle)
        fragments = ArrayList()
        dailyFragment = RankDailyFragment()
        monthlyFragment = RankMonthlyFragment()
        dailyFragment?.let { fragments?.add(it) }
        monthlyFragment?.let { fragments?.add(it) }
        fragments?.let { mAdapter.setFragments(it) }
        findViewById<ViewPager2>(R.id.viewPager).adapter = mAdapter
        // A limit of 2 keeps both fragments alive, so each can load and report its total while the
        // other page is shown.
        findViewById<ViewPager2>(R.id.viewPager).offscreenPageLimit = 2
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        val viewPager2 = findViewById<ViewPager2>(R.id.viewPager)
        // The mediator labels each tab from tabTitles by adapter position, so the list must hold
        // one title per fragment.
        TabLayoutMediator(tabLayout, viewPager2) { tab, i ->
            tab.text = tabTitles!![i]
        }.attach()
    }

    override fun initListener() {
    }

    override fun initEvent() {
        val viewPager = findViewById<ViewPager2>(R.id.viewPager)
        if (viewPager != null) {
            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // The selected page only changes which stored total is displayed. It passes
                    // false so a running scan animation is left alone.
                    recordUpEvent(if (position == 0) "DataMonitoring_Day_Show" else "DataMonitoring_Month_Show")
                    updateFlowText(position, false)
                }
            })
        }
    }

    override fun initData() {
        recordUpEvent("Homepage_networkflow_enter")
        SPHelper.getInstance().putBoolean("already_open_flow", true)
        radarAnimation = AnimationUtils.loadAnimation(applicationContext,
            com.ikeepapps.android.novasecurity.R.anim.radar_anim_n)
        // A linear interpolator keeps the radar turning at a constant speed instead of easing at
        // each cycle.
        val linearInterpolator = LinearInterpolator()
        radarAnimation?.interpolator = linearInterpolator
        findViewById<ImageView>(R.id.iv_circle).startAnimation(radarAnimation)
        // The ripple starts at 82 dp, converted to pixels for the current screen density.
        findViewById<ObjectRippleView>(R.id.object_rippleview)?.setInitialRadius(DisplayUtil.dp2px(82.0f))
        findViewById<ObjectRippleView>(R.id.object_rippleview)?.setColor(
            ContextCompat.getColor(this, com.skyunion.android.base.R.color.white))
        findViewById<ObjectRippleView>(R.id.object_rippleview)?.startRippleAnimation()
        AdManager.loadAd(this)
    }

    override fun onStop() {
        super.onStop()
        // Animations are cancelled only when the activity is really finishing. A plain stop, such
        // as going to the background, leaves them as they are.
        if (isFinishing) {
            radarAnimation?.cancel()
            cancelScanAnimation()
        }
    }

    /**
     * Each call inflates a title view into the title bar before animating. Over 1000 ms the scan
     * panel moves up by a full screen height, for example 0 to -1920 px on a 1920 px screen, while
     * fading from alpha 1 to 0.
     */
    private fun startScanAnimation() {
        inflateFlowTitle()
        // The radar spin is stopped first so it does not keep turning underneath the panel that is
        // sliding away.
        radarAnimation?.cancel()
        val pTranslationY = PropertyValuesHolder.ofFloat("translationY", 0.0f,
            -DisplayUtil.getScreenHeight().toFloat())
        val pAlpha = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f)
        scanAnimator = ObjectAnimator.ofPropertyValuesHolder(
            findViewById<RelativeLayout>(R.id.rl_scan_flow), pTranslationY, pAlpha)
        scanAnimator?.addListener(object : Animator.AnimatorListener {

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // No event is logged and no view is touched once the activity is finishing.
                if (isFinishing) {
                    return
                }
                recordUpEvent("DataMonitoring_ScanningResult_Show")
                // ValueAnimator delivers onAnimationEnd after cancel too. A cancelled scan
                // therefore also hides the panel and logs the result event.
                findViewById<RelativeLayout>(R.id.rl_scan_flow)?.visibility = View.GONE
            }
        })
        scanAnimator?.interpolator = LinearInterpolator()
        scanAnimator?.duration = 1000L
        scanAnimator?.start()
    }

    private fun cancelScanAnimation() {
        val scanAnimator = this.scanAnimator
        // The running check avoids cancelling an animator that was never started or has already
        // ended.
        if (null != scanAnimator && scanAnimator.isRunning) {
            scanAnimator.cancel()
        }
    }

    private fun inflateFlowTitle() {
        val layoutId = com.ikeepapps.android.novasecurity.R.layout.layout_flow_title

        val flowTitle = LayoutInflater.from(this).inflate(layoutId, null)
        flowTitleView = flowTitle.findViewById(R.id.tv_flow_title)
        val ivArrow = flowTitle.findViewById<ImageView>(R.id.iv_arrow)
        ivArrow?.setOnClickListener { showFlowTypePopup() }
        flowTitleView?.setOnClickListener { showFlowTypePopup() }

        // MATCH_PARENT height stretches the title to the full height of the title bar's right-side
        // container. WRAP_CONTENT width sizes it to its text and arrow.
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT)
        titleBar.rightParentView.addView(flowTitle, layoutParams)
    }

    /**
     * The popup is created on first use and reused afterwards. The isShowing check keeps a second
     * tap from showing it again while it is open.
     */
    private fun showFlowTypePopup() {
        recordUpEvent("DataMonitoring_Switch_Click")
        if (null == flowTypePop) {
            flowTypePop = FlowTypePop(this, this)
        }
        val typePopup = flowTypePop
        if (null != typePopup && !typePopup.isShowing) {
            flowTypePop?.show()
        }
    }

    override fun onFlowTypeSelected(flowType: FlowType) {
        // Both totals go back to the not-yet-reported sentinel, so zeros from the previous traffic
        // type cannot show the empty view for the new one.
        dayFlow = -1
        monthFlow = -1
        flowTitleView?.setCompoundDrawables(
            CommonUtil.getDrawable(this, flowType.smallIcon), null, null, null)
        flowTitleView?.setText(flowType.title)
        // The type counts as mobile only when its icon resource equals flow_ic_mobile2. Every
        // other type is treated as Wi-Fi.
        val isMobile = (com.ikeepapps.android.novasecurity.R.drawable.flow_ic_mobile2 == flowType.icon)
        recordUpEvent(if (isMobile) "DataMonitoring_Mobile_Click" else "DataMonitoring_WiFi_Click")
        // Loading is shown only when switching away from mobile and at least one fragment has not
        // finished. dismissLoadingIfAllLoaded dismisses it.
        if (!isMobile) {
            val daily = dailyFragment
            val monthly = monthlyFragment
            if (null != daily && !daily.isLoadFinished()) {
                showLoading()
            } else if (null != monthly && !monthly.isLoadFinished()) {
                showLoading()
            }
        }
        // Both fragments are switched after the loading decision, so their load state is checked
        // as it was before the switch.
        dailyFragment?.changeFlowType(isMobile)
        monthlyFragment?.changeFlowType(isMobile)
    }

    /**
     * The traffic content is made visible first, then each non-null value is stored. A positive
     * value refreshes the text for the current page. A zero shows the empty view only if the other
     * total is already zero. For example, day 0 then month 0 from the reset state: dayFlow becomes
     * 0 while monthFlow is still -1, so nothing happens, then monthFlow becomes 0 with dayFlow 0,
     * so the empty view appears. Day 2048 with month 0 keeps the content.
     */
    fun updateTraffic(dayValue: Long?, monthValue: Long?) {
        setContentVisible(false)
        if (dayValue != null && dayValue > 0L) {
            dayFlow = dayValue
            val viewPager = findViewById<ViewPager2>(R.id.viewPager)
            // The fallback page differs between the two branches only when the pager is missing.
            // Otherwise both refresh the currently selected page.
            updateFlowText(viewPager?.currentItem ?: 0, false)
        } else if (dayValue != null && 0L == dayValue) {
            dayFlow = dayValue
            if (0L == monthFlow) {
                setContentVisible(true)
            }
        }
        if (monthValue != null && monthValue > 0L) {
            monthFlow = monthValue
            val viewPager = findViewById<ViewPager2>(R.id.viewPager)
            updateFlowText(viewPager?.currentItem ?: 1, false)
        } else if (monthValue != null && 0L == monthValue) {
            monthFlow = monthValue
            if (0L == dayFlow) {
                setContentVisible(true)
            }
        }
    }

    /**
     * Unlike updateTraffic, the content is not reset to visible first. The scan animation is
     * started only by a non-null day value, and the month branch alone never starts it.
     */
    fun updateTrafficAnimated(dayValue: Long?, monthValue: Long?) {
        if (dayValue != null && dayValue > 0L) {
            startScanAnimation()
            dayFlow = dayValue
            val viewPager = findViewById<ViewPager2>(R.id.viewPager)
            // Passing true cancels the scan animation that was just started, so the panel is
            // hidden through onAnimationEnd right away.
            updateFlowText(viewPager?.currentItem ?: 0, true)
        } else if (dayValue != null && 0L == dayValue) {
            startScanAnimation()
            dayFlow = dayValue
            if (0L == monthFlow) {
                setContentVisible(true)
            }
        }
        if (monthValue != null && monthValue > 0L) {
            monthFlow = monthValue
            val viewPager = findViewById<ViewPager2>(R.id.viewPager)
            updateFlowText(viewPager?.currentItem ?: 1, true)
        } else if (monthValue != null && 0L == monthValue) {
            monthFlow = monthValue
            if (0L == dayFlow) {
                setContentVisible(true)
            }
        }
    }

    private fun updateFlowText(position: Int, stopAnimation: Boolean) {
        // Any position other than 0 reads the month total.
        val selectedFlow = if (position == 0) dayFlow else monthFlow
        findViewById<TextView>(R.id.tv_flow)?.text = FileUtils.getSizeValue(selectedFlow, "%.2f")
        findViewById<TextView>(R.id.tv_unit)?.text = FileUtils.getSizeUnit(selectedFlow)
        if (stopAnimation) {
            cancelScanAnimation()
        }
    }

    /**
     * Loading is dismissed and the traffic content shown only when both fragments exist and both
     * report being finished. If either is still loading, nothing changes.
     */
    fun dismissLoadingIfAllLoaded() {
        val daily = dailyFragment
        if (null != daily && daily.isLoadFinished()) {
            val monthly = monthlyFragment
            if (null != monthly && monthly.isLoadFinished()) {
                dismissLoading()
                setContentVisible(false)
            }
        }
    }

    // true hides the traffic content and shows the empty view
    private fun setContentVisible(show: Boolean) {
        recordUpEvent("DataMonitoring_None_Show")
        val rlTop = findViewById<RelativeLayout>(R.id.rl_top)
        if (null != rlTop) {
            rlTop.visibility = if (show) View.GONE else View.VISIBLE
        }
        findViewById<TabLayout>(R.id.tabLayout)?.visibility = if (show) View.GONE else View.VISIBLE
        findViewById<ViewPager2>(R.id.viewPager)?.visibility = if (show) View.GONE else View.VISIBLE
        findViewById<EmptyView>(R.id.empty_view)?.visibility = if (show) View.VISIBLE else View.GONE
    }
}
