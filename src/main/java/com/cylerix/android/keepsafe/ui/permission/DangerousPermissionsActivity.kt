/*
 * Runs the sensitive-permission scanning screen: a radar ring spins and scan icons keep sliding
 * out and in, while a ViewPager2 below holds one or two result pages. The icon loop is a chain of
 * 600 ms ObjectAnimators, in which each animation's end listener starts the next. The animator
 * field always holds the animator most recently created, so cancelAnimator can break the chain.
 * When a complete PermissionCommand arrives on RxBus, runExitAnimation stops the loop, slides the
 * scan overlay off the top of the screen, and later recycles the three cached icon bitmaps. The
 * same teardown runs in onStop when the activity is finishing.
 */
package com.cylerix.android.keepsafe.ui.permission

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.viewpager2.widget.ViewPager2

import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.adapter.DangerousPermissionsPagerAdapter
import com.cylerix.android.keepsafe.command.PermissionCommand
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.BitmapUtil
import com.cylerix.android.keepsafe.util.CleanPermissionHelper
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.syvitia.common.DisplayUtil
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.RxBus
import com.skyunion.android.base.utils.SPHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class DangerousPermissionsActivity : BaseActivity() {

    companion object

    private var radarAnimation: Animation? = null
    /**
     * Shared by the icon loop and the exit animation. Each new animation overwrites this field, so
     * cancelAnimator only reaches the latest one.
     */
    private var animator: ObjectAnimator? = null

    /**
     * One cached bitmap per scan drawable. Each is decoded the first time it is shown, reused on
     * every later cycle, and reset to null by recycleBitmaps.
     */
    private var iconBitmap1: Bitmap? = null
    private var iconBitmap2: Bitmap? = null
    private var iconBitmap3: Bitmap? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_dangerous_permissions
    }

    override fun initListener() {
        findViewById<ViewPager2>(R.id.viewPager)?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Page 0 is the apps page; any other position is logged as the auto-start page.
                recordUpEvent(if (position == 0) "SensitivePermissions_App_Show" else "SensitivePermissions_AutoApp_Show")
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // Bound to the activity lifecycle and observed on the main thread, because
        // runExitAnimation touches views. Only commands whose isComplete() is true end the scan.
        // The empty error consumer keeps errors away from RxJava's global handler, but an error
        // still ends the subscription.
        RxBus.getInstance().toFlowable(PermissionCommand::class.java)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { x ->
                    val command = x
                    if (command != null && command.isComplete()) {
                        runExitAnimation()
                    }
                }, Consumer<Throwable> { })
    }

    override fun initData() {
        recordUpEvent("Authority_Scanning_Show")
        // A linear interpolator makes the radar turn at a constant speed rather than easing at
        // each repeat.
        radarAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.radar_anim)
        val lin = LinearInterpolator()
        radarAnimation?.interpolator = lin
        findViewById<ImageView>(R.id.iv_circle).startAnimation(radarAnimation)

        // Starts the loop with the first icon sliding out; from then on each animation's end
        // listener schedules the next step.
        showScanIcon(R.drawable.sensitive_ic_seanning2, false)
    }

    override fun initView(savedInstanceState: Bundle?) {
        val spHelper = SPHelper.getInstance()
        spHelper.putBoolean("is_first_to_sensitive_permission", false)

        recordUpEvent("SensitivePermissions_Scanning")


        hasStoragePermission()

        statusBarView.setBackgroundColor(resources.getColor(R.color.gradient_blue_start))

        titleBar.setBackgroundColorResource(resources.getColor(R.color.gradient_blue_start))
        titleBar.setSubPageTitle(R.string.SensitivePermissions)

        // Without auto-start support there is one tab title and the tab strip is hidden. With it
        // there are two titles, and offscreenPageLimit 2 keeps both pages alive.
        val isShowTabLayout = CleanPermissionHelper.supportsAutoStart()
        val tabData = mutableListOf<String>()
        tabData.apply {
            add(getString(R.string.SensitivePermissions_Apps1))
            if (isShowTabLayout) {
                add(getString(R.string.SensitivePermissions_BackstageApps))
            }
        }
        val adapter = DangerousPermissionsPagerAdapter(supportFragmentManager, lifecycle)
        findViewById<ViewPager2>(R.id.viewPager).adapter = adapter
        if (isShowTabLayout) {
            findViewById<ViewPager2>(R.id.viewPager).offscreenPageLimit = 2
        }
        // The pager adapter must not report more pages than tabData holds, or tabData[position]
        // throws IndexOutOfBoundsException.
        TabLayoutMediator(findViewById(R.id.tabLayout), findViewById(R.id.viewPager)) { tab, position ->
            tab.text = tabData[position]
        }.attach()

        findViewById<TabLayout>(R.id.tabLayout)?.visibility = if (isShowTabLayout) View.VISIBLE else View.GONE
    }

    override fun initExtra() {

    }

    override fun onStop() {
        super.onStop()
        if (isFinishing) {
            radarAnimation?.cancel()
            cancelAnimator()
            recycleBitmaps()
        }
    }

    /**
     * Listeners are removed before cancel because cancel also fires onAnimationEnd, which would
     * otherwise start the next icon step on the loop that is being stopped.
     */
    private fun cancelAnimator() {
        animator?.let {
            it.removeAllListeners()
            if (it.isRunning)
                it.cancel()
        }
    }

    /**
     * The overlay moves from 0 to minus the screen height while alpha goes from 1 to 0 over 1000
     * ms. The bitmaps are recycled at 1500 ms, after the overlay has gone, so the icon is not
     * recycled while the view can still draw it.
     */
    private fun runExitAnimation() {
        radarAnimation?.cancel()
        cancelAnimator()
        BaseApp.postDelayed({
            recycleBitmaps()
        }, 1500)
        animator = ObjectAnimator.ofPropertyValuesHolder(findViewById<RelativeLayout>(R.id.rl_scan_permission), PropertyValuesHolder.ofFloat("translationY", 0f, -DisplayUtil.getScreenHeight().toFloat()),
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f))
        animator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // Once finishing, the overlay is left alone because onStop is tearing the screen
                // down.
                if (isFinishing) {
                    return
                }
                findViewById<RelativeLayout>(R.id.rl_scan_permission)?.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }
        })

        animator?.interpolator = LinearInterpolator()
        animator?.duration = 1000
        animator?.start()
    }

    /**
     * Each bitmap is recycled only if it is not already recycled, then cleared so showScanIcon
     * would decode it again. Any exception from recycling is swallowed.
     */
    private fun recycleBitmaps() {
        try {
            if (iconBitmap1 != null && iconBitmap1?.isRecycled == false) {
                iconBitmap1?.recycle()
            }
            iconBitmap1 = null
            if (iconBitmap2 != null && iconBitmap2?.isRecycled == false) {
                iconBitmap2?.recycle()
            }
            iconBitmap2 = null
            if (iconBitmap3 != null && iconBitmap3?.isRecycled == false) {
                iconBitmap3?.recycle()
            }
            iconBitmap3 = null
        } catch (e: Exception) {
        }
    }

    /**
     * isInOut true slides the icon in from x=50 to 0 while alpha goes 0→1; false slides it out
     * from 0 to x=-50 while alpha goes 1→0. The first call has no previous step to wait for.
     */
    private fun showScanIcon(iconSrc: Int, isInOut: Boolean) {
        when (iconSrc) {
            R.drawable.sensitive_ic_seanning2 -> {
                if (iconBitmap1 == null) {
                    iconBitmap1 = android.graphics.BitmapFactory.decodeResource(resources, iconSrc)
                }
                // A recycled bitmap is not set on the view, but the slide animation below still
                // runs on whatever image the view holds.
                if (iconBitmap1 != null && iconBitmap1?.isRecycled == false) {
                    findViewById<ImageView>(R.id.iv_switch_pic)?.setImageBitmap(iconBitmap1)
                }
            }

            R.drawable.sensitive_ic_seanning3 -> {
                if (iconBitmap2 == null) {
                    iconBitmap2 = android.graphics.BitmapFactory.decodeResource(resources, iconSrc)
                }
                if (iconBitmap2 != null && iconBitmap2?.isRecycled == false) {
                    findViewById<ImageView>(R.id.iv_switch_pic)?.setImageBitmap(iconBitmap2)
                }
            }
            R.drawable.sensitive_ic_seanning4 -> {
                if (iconBitmap3 == null) {
                    iconBitmap3 = android.graphics.BitmapFactory.decodeResource(resources, iconSrc)
                }
                if (iconBitmap3 != null && iconBitmap3?.isRecycled == false) {
                    findViewById<ImageView>(R.id.iv_switch_pic)?.setImageBitmap(iconBitmap3)
                }
            }
        }
        // For a drawable id not listed above, no image is set, and the end listener treats it like
        // the fourth icon.
        animator = ObjectAnimator.ofPropertyValuesHolder(findViewById<ImageView>(R.id.iv_switch_pic), PropertyValuesHolder.ofFloat("translationX", if (isInOut) 50f else 0f, if (isInOut) 0f else -50f),
                PropertyValuesHolder.ofFloat("alpha", if (isInOut) 0f else 1f, if (isInOut) 1f else 0f))
        animator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                if (isFinishing) {
                    return
                }
                // Slide the current icon out, then slide the next one in, cycling 2 -> 3 -> 4 -> 2
                if (R.drawable.sensitive_ic_seanning2 == iconSrc) {
                    if (isInOut)
                        showScanIcon(R.drawable.sensitive_ic_seanning2, false)
                    else
                        showScanIcon(R.drawable.sensitive_ic_seanning3, true)
                } else if (R.drawable.sensitive_ic_seanning3 == iconSrc) {
                    if (isInOut)
                        showScanIcon(R.drawable.sensitive_ic_seanning3, false)
                    else
                        showScanIcon(R.drawable.sensitive_ic_seanning4, true)
                } else {
                    if (isInOut)
                        showScanIcon(R.drawable.sensitive_ic_seanning4, false)
                    else
                        showScanIcon(R.drawable.sensitive_ic_seanning2, true)
                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }
        })

        animator?.interpolator = LinearInterpolator()
        // Each half step takes 600 ms, so one icon change (out then in) takes 1200 ms, and a full
        // pass over all three icons takes 3600 ms.
        animator?.duration = 600
        animator?.start()
    }
}
