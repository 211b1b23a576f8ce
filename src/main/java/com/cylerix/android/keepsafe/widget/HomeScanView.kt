/*
 * Inflates a home scan layout into this frame and runs its animations. Two views spin in endless
 * loops and a tip fades and scales in; all three start when the view is attached to a window and
 * are cancelled when it is detached. Child views are found through a lazy id-to-view cache. Taps
 * on the button and on the ball both call onClickHandle, and a flag tells them apart.
 */
package com.cylerix.android.keepsafe.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import com.syvitia.common.DisplayUtil
import com.ikeepapps.android.novasecurity.R

class HomeScanView constructor(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context, attrs) {
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Runs the tip's alpha, X-scale and Y-scale animators together, each going from 0 to 1 over
     * 500 ms.
     */
    private val tipAnimatorSet = AnimatorSet()

    /**
     * Gets the button view plus true for a ball tap or false for a button tap; by default it does
     * nothing.
     */
    var onClickHandle: (View, Boolean) -> Unit = { _, _ -> }

    private val scanAnimator: ObjectAnimator

    private val ballAnimator: ObjectAnimator

    init {
        LayoutInflater.from(context)
                .inflate(R.layout.layout_home_scan_view, this)
        // The scan image makes one turn every 1000 ms and the ball one every 4000 ms.
        scanAnimator = createRotationAnimator(
                findCachedView(com.cylerix.android.keepsafe.R.id.iv_scan) as ImageView, 1000)
        ballAnimator = createRotationAnimator(
                findCachedView(com.cylerix.android.keepsafe.R.id.iv_ball) as ImageView, 4000)
        val tipAlpha = ObjectAnimator.ofFloat(findCachedView(com.cylerix.android.keepsafe.R.id.ll_tip),
                View.ALPHA, 0f, 1f).apply {
            duration = 500
        }
        val tipScaleX = ObjectAnimator.ofFloat(findCachedView(com.cylerix.android.keepsafe.R.id.ll_tip),
                View.SCALE_X, 0f, 1f).apply {
            duration = 500
        }
        val tipScaleY = ObjectAnimator.ofFloat(findCachedView(com.cylerix.android.keepsafe.R.id.ll_tip),
                View.SCALE_Y, 0f, 1f).apply {
            duration = 500
        }
        tipAnimatorSet.playTogether(tipAlpha, tipScaleX, tipScaleY)
        (findCachedView(com.cylerix.android.keepsafe.R.id.btn_handle) as Button).setOnClickListener {
            onClickHandle(findCachedView(com.cylerix.android.keepsafe.R.id.btn_handle) as Button, false)
        }
        (findCachedView(com.cylerix.android.keepsafe.R.id.iv_ball) as ImageView).setOnClickListener {
            // The ball's listener also passes the button view, so only the boolean shows which
            // view was tapped.
            onClickHandle(findCachedView(com.cylerix.android.keepsafe.R.id.btn_handle) as Button, true)
        }
        (findCachedView(com.cylerix.android.keepsafe.R.id.ripple_view) as ObjectRippleView)
                .setInitialRadius(DisplayUtil.dp2px(40f))
        (findCachedView(com.cylerix.android.keepsafe.R.id.ripple_view) as ObjectRippleView).color = Color.WHITE
        (findCachedView(com.cylerix.android.keepsafe.R.id.ripple_view) as ObjectRippleView).style = Paint.Style.FILL
    }

    /**
     * Turns the view from 0 to 360 degrees at a constant speed and repeats without end, so there
     * is no easing pause between turns.
     */
    private fun createRotationAnimator(view: View, duration: Long): ObjectAnimator {
        return ObjectAnimator.ofFloat(view, View.ROTATION, 0f, 360f).apply {
            this.duration = duration
            interpolator = LinearInterpolator()
            repeatCount = ObjectAnimator.INFINITE
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        scanAnimator.start()
        ballAnimator.start()
        tipAnimatorSet.start()
    }

    /**
     * Cancelling before super stops the endless animators from running while the view is off
     * screen.
     */
    override fun onDetachedFromWindow() {
        scanAnimator.cancel()
        ballAnimator.cancel()
        tipAnimatorSet.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * Fades only the content layout: 0 is fully transparent and 1 is opaque.
     */
    fun setContentAlpha(value: Float) {
        (findCachedView(com.cylerix.android.keepsafe.R.id.rl_content) as RelativeLayout).alpha = value
    }

    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // The first lookup of an id searches the hierarchy and stores the result. If the id is not
        // found, null is stored, and the next call searches again.
        return viewCache!![id] ?: findViewById<View>(id).also { viewCache!![id] = it }
    }
}
