/*
 * A LinearLayout that inflates the scan layout, runs a looping pulse-and-spin animation on two of
 * its images, and prepares a ScanEngine rooted in the app cache directory. The animation set is
 * kept in hrdAnimSet so window attach and detach can restart and cancel it, and a saved preference
 * decides whether the first-scan hint is shown.
 */
package com.cylerix.android.keepsafe.ui.security

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout

import com.cylerix.android.keepsafe.data.local.helper.SecurityScanDaoHelper
import com.syvitia.android.antivirus.ScanEngine
import com.ikeepapps.android.novasecurity.R
import com.skyunion.android.base.utils.SPHelper

import kotlinx.android.synthetic.main.layout_security_scan2.view.*

import java.io.File

class SecurityScanAnimationView  @JvmOverloads constructor(
        context: Context?,
        attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    var temp: File? = null
    var scanEngine: ScanEngine? = null
    var error1: Int = 0
    var error2: Int = 0
    var error3: Int = 0
    var smallRoundAnimator1: ObjectAnimator? = null
    var smallRoundAnimator2: ObjectAnimator? = null
    var smallRoundAnimator3: ObjectAnimator? = null

    private val securityHelper: SecurityScanDaoHelper by lazy { SecurityScanDaoHelper() }

    private var animator: ObjectAnimator? = null
    private var hrdAnimSet: AnimatorSet? = null
    var scanCount: Int = 0
    private var attached: Boolean = false
    var hasScan: Int = 1

    init {
        initView()
    }


    fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_security_scan2, this)
        // This call must come after the inflate, since img_scale and img_rotation resolve to views
        // of that layout.
        startAnimations()

        temp = File(context.cacheDir.absolutePath)
        scanEngine = ScanEngine()
        scanEngine?.init(context, temp)
        scanEngine?.setEnabled(true)

        // The first-scan hint is only shown until the flag is cleared
        tv_first.visibility = View.GONE
        // The default of true means the hint shows whenever the key has never been written.
        if (SPHelper.getInstance().getBoolean("FIRST_SecurityScanView", true)) {
            tv_first.visibility = View.VISIBLE
        }
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun startAnimations() {
        // Pulse: each 1300 ms cycle goes from 90% size to full size and back to 90%, repeating
        // forever on both axes.
        val animationX = ObjectAnimator.ofFloat(img_scale, "scaleX", 0.9f, 1.0f, 0.9f)
        val animationY = ObjectAnimator.ofFloat(img_scale, "scaleY", 0.9f, 1.0f, 0.9f)
        // One full turn every 2500 ms, repeating forever.
        val rotationAnim = ObjectAnimator.ofFloat(img_rotation, "rotation", 0f, 360f)

        val hrdAnim = AnimatorSet()
        hrdAnim.playTogether(animationX, animationY, rotationAnim)

        animationX.repeatCount = ObjectAnimator.INFINITE
        animationX.setDuration(1300L)
        animationY.repeatCount = ObjectAnimator.INFINITE
        animationY.setDuration(1300L)

        rotationAnim.repeatCount = ObjectAnimator.INFINITE
        rotationAnim.setInterpolator(AccelerateInterpolator())
        rotationAnim.setDuration(2500L)

        hrdAnim.setInterpolator(LinearInterpolator())
        hrdAnimSet = hrdAnim
        hrdAnim.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attached = true
        // A null set gives null == false, which is false, so nothing starts. After a detach
        // cancels the set, isStarted is false again, so reattaching restarts it.
        if (hrdAnimSet?.isStarted == false) {
            hrdAnimSet?.start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attached = false
        // Cancelling on detach stops the infinite animators from running while the view is off
        // screen.
        cancelAnimator()
    }

    private fun cancelAnimator() {
        animator?.cancel()
        hrdAnimSet?.cancel()
    }

    companion object {
        private var shortDelay: Long = 1200
        private var longDelay: Long = 800
    }
}
