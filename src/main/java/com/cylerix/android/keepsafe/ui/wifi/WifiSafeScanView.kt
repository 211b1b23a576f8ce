package com.cylerix.android.keepsafe.ui.wifi

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ikeepapps.android.novasecurity.R

/**
 * The Wi-Fi safety scan panel: a turning radar while the checks run, then a "safe" mark. Starting
 * the animation starts the scan through [OnScanCallBack.onWifiScanStart].
 */
class WifiSafeScanView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface OnScanCallBack {
        fun onWifiScanStart()
        fun onWifiScanStop()
        fun onSpeedTestRequest()
    }

    private val radar = ImageView(context)
    private val status = TextView(context)
    private var rotation: ObjectAnimator? = null
    private var callBack: OnScanCallBack? = null
    private var scanning = false

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        radar.setImageResource(R.drawable.ic_wifi_scan_radar)
        addView(radar)
        addView(status)
        setOnClickListener { if (!scanning) callBack?.onSpeedTestRequest() }
    }

    fun setOnScanCallBack(callBack: OnScanCallBack?) {
        this.callBack = callBack
    }

    /** Shows the panel on top of the page, the radar first. */
    fun setTopShow() {
        gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
    }

    fun isScanning(): Boolean = scanning

    /** Shows the panel, turns the radar and starts the checks. */
    fun startAnimation() {
        visibility = View.VISIBLE
        scanning = true
        status.setText(R.string.WiFiSafety_Scanning)
        setAnimating(true)
        callBack?.onWifiScanStart()
    }

    fun stopAnimation() {
        scanning = false
        setAnimating(false)
    }

    fun setAnimating(animating: Boolean) {
        if (animating) {
            if (rotation?.isRunning == true) return
            rotation = ObjectAnimator.ofFloat(radar, View.ROTATION, 0f, 360f).apply {
                duration = 1500
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                start()
            }
        } else {
            rotation?.cancel()
            rotation = null
        }
    }

    fun setSafeVisible(visible: Boolean) {
        if (visible) status.setText(com.android.skyunion.bonus.R.string.text_safe)
    }

    /** Stops the checks when the page goes away; the panel keeps its state. */
    fun pauseScan() {
        if (!scanning) return
        stopAnimation()
        callBack?.onWifiScanStop()
    }

    /** Stops the checks on the user's request and hides the panel. */
    fun cancelScan() {
        stopAnimation()
        callBack?.onWifiScanStop()
        visibility = View.GONE
    }

    override fun onDetachedFromWindow() {
        setAnimating(false)
        super.onDetachedFromWindow()
    }
}
