/*
 * Drives the home screen's central shield, switching it between a scanning state and several
 * result states. Each show method first calls resetViews to restore default visibility, drawables
 * and colors, then fills the tip, unit, description and button texts and installs the caller's
 * callback in clickHandler. Both the button and the shield icon send their clicks through
 * clickHandler, with a Boolean that is true only for the shield icon. startScan swaps in the scan
 * view and silences clicks. stopScan halts the animations but restores no views, so a show method
 * must follow it.
 */
package com.cylerix.android.keepsafe.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.cylerix.android.keepsafe.statistics.UpEventUtil
import com.cylerix.android.keepsafe.statistics.UserEventUtil
import com.cylerix.android.keepsafe.util.CleanUnitUtil
import com.cylerix.android.keepsafe.util.CleanUtils
import com.ikeepapps.android.novasecurity.R
import com.skyunion.android.base.utils.SPHelper
import com.skyunion.android.base.utils.StorageUtil
import java.util.concurrent.TimeUnit
import com.android.skyunion.bonus.R as BonusR
import com.cylerix.android.keepsafe.R as KeepsafeR
import com.skyunion.android.base.R as BaseR

/**
 * @ClassName HomeScanShieldView
 * @Description 首页中央盾牌
 */
class HomeScanShieldView @JvmOverloads constructor(
    context: Context, 
    attrs: AttributeSet
) : FrameLayout(context, attrs) {
    /**
     * Holds the fade and scale animators for the text group; stopScan cancels it.
     */
    private val animatorSet = AnimatorSet()
    /**
     * Current click callback. It starts as a no-op, so taps before any show method does nothing;
     * each show method replaces it and startScan silences it again.
     */
    private var clickHandler: (View, Boolean) -> Unit = { _, _ -> }
    
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_home_scan_shield_view, this)
        // Three 500 ms animators take the text group from transparent and zero scale to full size,
        // and the set below plays them together so they end at the same moment.
        val animator1 = ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(KeepsafeR.id.group_shield_text), View.ALPHA, 0f, 1f)
            .apply {
                duration = 500
            }
        val animator2 = ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(KeepsafeR.id.group_shield_text), View.SCALE_X, 0f, 1f)
            .apply {
                duration = 500
            }
        val animator3 = ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(KeepsafeR.id.group_shield_text), View.SCALE_Y, 0f, 1f)
            .apply {
                duration = 500
            }
        animatorSet.playTogether(animator1, animator2, animator3)
        // The listeners read clickHandler at click time instead of capturing it, so assigning the
        // field later changes the behavior without registering the listeners again.
        findViewById<TextView>(KeepsafeR.id.btn_handle).setOnClickListener {
             clickHandler.invoke(findViewById<TextView>(KeepsafeR.id.btn_handle), false)
        }
        // The shield tap still passes btn_handle as the view; only the true flag tells the caller
        // which element was tapped.
        findViewById<TextView>(KeepsafeR.id.iv_shield).setOnClickListener {
            clickHandler.invoke(findViewById<TextView>(KeepsafeR.id.btn_handle), true)
        }
    }
    
    /**
     * Puts the shield into its idle layout: icon visible and opaque, scan view hidden, description
     * and unit hidden until a result method shows them, and default colors. Tip and button texts
     * are not cleared here.
     */
    private fun resetViews() {
        findViewById<TextView>(KeepsafeR.id.iv_shield).visibility = View.VISIBLE
        findViewById<ShieldScanView>(KeepsafeR.id.shield_scan_view).visibility = View.GONE
        findViewById<TextView>(KeepsafeR.id.desc_tv).visibility = View.GONE
        findViewById<TextView>(KeepsafeR.id.tv_unit).visibility = View.GONE
        findViewById<ConstraintLayout>(KeepsafeR.id.group_shield_text).visibility = View.VISIBLE
        findViewById<TextView>(KeepsafeR.id.btn_handle).visibility = View.VISIBLE
        findViewById<TextView>(KeepsafeR.id.iv_shield).alpha = 1f
        // The no-scan, no-junk and healthy states draw an icon left of the tip; without clearing
        // it, that icon would stay beside a number shown by a later state.
        findViewById<TextView>(KeepsafeR.id.tv_tip).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        findViewById<TextView>(KeepsafeR.id.tv_tip).setTextColor(ContextCompat.getColor(context, BaseR.color.t3))
        findViewById<TextView>(KeepsafeR.id.desc_tv).setTextColor(ContextCompat.getColor(context, BaseR.color.t2))
        findViewById<TextView>(KeepsafeR.id.tv_unit).setTextColor(ContextCompat.getColor(context, BaseR.color.t3))
    }
    
    /**
     * 扫描动画
     */
    fun startScan() {
        findViewById<ShieldScanView>(KeepsafeR.id.shield_scan_view).startScanAnimation()
        // Hidden elements use INVISIBLE rather than GONE, so they keep their layout space while
        // the scan view is shown.
        findViewById<ConstraintLayout>(KeepsafeR.id.group_shield_text).visibility = View.GONE
        findViewById<ShieldScanView>(KeepsafeR.id.shield_scan_view).visibility = View.VISIBLE
        findViewById<TextView>(KeepsafeR.id.btn_handle).visibility = View.INVISIBLE
        findViewById<TextView>(KeepsafeR.id.iv_shield).visibility = View.INVISIBLE
        // Taps during a scan are dropped until a show method installs a new callback.
        clickHandler = { _, _ -> }
    }
    
    /**
     * 结果显示
     */
    fun showScanResult(lastScanTime: Long, lastScanMillis: Long, riskCount: Int, onClick: (View, Boolean) -> Unit) {
        resetViews()
        findViewById<TextView>(KeepsafeR.id.btn_handle).setTextColor(ContextCompat.getColor(context, BaseR.color.t3))
        findViewById<TextView>(KeepsafeR.id.btn_handle).setText(BonusR.string.Home_Ball_ButtonScan)
        findViewById<TextView>(KeepsafeR.id.tv_tip).setTextColor(ContextCompat.getColor(context, BaseR.color.t3))
        findViewById<TextView>(KeepsafeR.id.desc_tv).setTextColor(ContextCompat.getColor(context, BaseR.color.t2))
        findViewById<TextView>(KeepsafeR.id.desc_tv).visibility = View.VISIBLE
        clickHandler = onClick
        // Only the first matching branch runs: never scanned, then more than a day since the last
        // scan, then risks found. If the last scan was within a day and riskCount is 0, no branch
        // matches, and the tip and description keep whatever text they held before.
        when {
            lastScanTime == 0L -> {
                findViewById<TextView>(KeepsafeR.id.tv_tip).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_risk, 0, 0, 0)
                findViewById<TextView>(KeepsafeR.id.tv_tip).text = ""
                findViewById<TextView>(KeepsafeR.id.desc_tv).setText(BonusR.string.home_ball_noscan)
            }
            // The comparison is strict, so exactly 86,400,000 ms does not enter this branch. For
            // 3.5 days (302,400,000 ms), integer division gives num = 3.
            lastScanMillis > TimeUnit.DAYS.toMillis(1) -> {
                findViewById<TextView>(KeepsafeR.id.tv_tip).setTextColor(ContextCompat.getColor(context, BaseR.color.t3))
                val num = (lastScanMillis / TimeUnit.DAYS.toMillis(1))
                findViewById<TextView>(KeepsafeR.id.tv_unit).visibility = View.VISIBLE
                findViewById<TextView>(KeepsafeR.id.tv_unit).text = context.getString(BonusR.string.Home_Day)
                findViewById<TextView>(KeepsafeR.id.tv_tip).text = "$num"
                findViewById<TextView>(KeepsafeR.id.desc_tv).text = context.getString(BonusR.string.home_ball_noscan)
                UpEventUtil.reportEvent("Shield_Risk_DayNscanned_Show")
            }
            // Reached only when a scan happened and it was within the last day.
            riskCount > 0 -> {
                // 存在危险问题
                findViewById<TextView>(KeepsafeR.id.tv_tip).text = "$riskCount"
                findViewById<TextView>(KeepsafeR.id.desc_tv).text = context.getString(BonusR.string.safety_txt_somerisk2)
                UserEventUtil.logSubBehavior("Home_Shield_Issue_Show", "Virus")
            }
        }
    }
    
    /**
     * 垃圾文件
     */
    fun showJunkFileResult(onClick: (View, Boolean) -> Unit) {
        resetViews()
        UserEventUtil.logSubBehavior("Home_Shield_Issue_Show", "JunkFile")
        // Reads the stored size, defaulting to 0. Any positive value is shown as a formatted
        // number with its unit. Zero, or a missing key, shows the trash icon with an empty tip
        // instead.
        val cleanSize = SPHelper.getInstance().getLong("scan_result_size", 0L)
        if (cleanSize >= 1) {
            val sizeM = StorageUtil.convertStorageSize(cleanSize)
            findViewById<TextView>(KeepsafeR.id.tv_tip).text = CleanUnitUtil.formatValue(sizeM.value)
            findViewById<TextView>(KeepsafeR.id.tv_unit).text = sizeM.unit
            findViewById<TextView>(KeepsafeR.id.tv_unit).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(KeepsafeR.id.tv_tip).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_find_trash, 0, 0, 0)
            findViewById<TextView>(KeepsafeR.id.tv_tip).text = ""
        }
        findViewById<TextView>(KeepsafeR.id.btn_handle).setText(BonusR.string.home_txt_clean)
        findViewById<TextView>(KeepsafeR.id.desc_tv).setText(BonusR.string.home_txt_found)
        findViewById<TextView>(KeepsafeR.id.desc_tv).visibility = View.VISIBLE
        clickHandler = onClick
    }
    
    /**
     * 内存占用高
     */
    fun showBoostResult(onClick: (View, Boolean) -> Unit) {
        resetViews()
        UserEventUtil.logSubBehavior("Home_Shield_Issue_Show", "Boost")
        // The tip shows the memory usage number and the unit view supplies the percent sign next
        // to it.
        findViewById<TextView>(KeepsafeR.id.tv_unit).visibility = View.VISIBLE
        findViewById<TextView>(KeepsafeR.id.desc_tv).visibility = View.VISIBLE
        findViewById<TextView>(KeepsafeR.id.tv_unit).text = "%"
        findViewById<TextView>(KeepsafeR.id.tv_tip).text = "${CleanUtils.getInstance().getMemoryUsagePercent(false)}"
        findViewById<TextView>(KeepsafeR.id.desc_tv).setText(BonusR.string.home_txt_ramslow)
        findViewById<TextView>(KeepsafeR.id.btn_handle).setText(BonusR.string.home_txt_speedup)
        clickHandler = onClick
    }
    
    /**
     * 健康状态
     */
    fun showHealthyState(index: Int, onClick: (View, Boolean) -> Unit) {
        // This event is logged before resetViews, unlike the other show methods, which reset
        // first.
        UserEventUtil.logEvent("Home_Shield_Excellent_Show")
        resetViews()
        findViewById<TextView>(KeepsafeR.id.btn_handle).setTextColor(ContextCompat.getColor(context, BaseR.color.t3))
        findViewById<TextView>(KeepsafeR.id.desc_tv).setTextColor(ContextCompat.getColor(context, BaseR.color.t2))
        findViewById<TextView>(KeepsafeR.id.tv_tip).setTextColor(ContextCompat.getColor(context, BaseR.color.t3))
        findViewById<TextView>(KeepsafeR.id.tv_tip).setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_ic_health, 0, 0, 0)
        findViewById<TextView>(KeepsafeR.id.tv_tip).text = ""
        findViewById<TextView>(KeepsafeR.id.desc_tv).setText(BonusR.string.homepage_txt_safety2)
        findViewById<TextView>(KeepsafeR.id.desc_tv).visibility = View.VISIBLE
        // Index values 1 to 4 pick the button label. Any other value leaves the button with the
        // text of the previous state, because resetViews does not reset button text.
        val btnTextId: Int? = when (index) {
            1 -> {
                BonusR.string.Home_Ball_ButtonScan
            }
            2 -> {
                BonusR.string.Home_Ball_ButtonClean
            }
            3 -> {
                BonusR.string.home_txt_speedup
            }
            4 -> {
                BonusR.string.home_txt_cooldown
            }
            else -> null
        }

        btnTextId?.let {
            findViewById<TextView>(KeepsafeR.id.btn_handle).setText(it)
        }
        clickHandler = onClick
    }
    
    /**
     * Changes the opacity of the rl_content container only. resetViews separately forces the
     * shield icon's alpha back to 1.
     */
    fun setContentAlpha(alpha: Float) {
        findViewById<ConstraintLayout>(KeepsafeR.id.rl_content).alpha = alpha
    }
    
    
    /**
     * Stops the scan view's animation and cancels the animator set. The icon, button and text
     * group stay hidden from startScan until a show method calls resetViews.
     */
    fun stopScan() {
        findViewById<ShieldScanView>(KeepsafeR.id.shield_scan_view).stopScanAnimation()
        animatorSet.cancel()
    }
}
