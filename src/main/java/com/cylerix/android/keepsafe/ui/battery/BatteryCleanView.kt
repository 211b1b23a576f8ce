/*
 * Fills its inflated content area with ten small grain images at random spots, each looping toward
 * a point a quarter into the view while shrinking. onSizeChanged stores the measured width and
 * height and, only the first time, inflates the layout and adds the grains, so placement and
 * motion use the real size. Looping sets are kept in a list so they are cancelled on detach and
 * restarted on attach. setIcon adds a one-shot shrinking icon using the same placement. Margins
 * are stored through pxToDp, and animation start points are converted back through dpToPx.
 */
package com.cylerix.android.keepsafe.ui.battery

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.ikeepapps.android.novasecurity.R
import kotlinx.android.synthetic.main.layout_battery_clean.view.*
import java.util.Random

class BatteryCleanView : LinearLayout {
    private var width: Int = 0
    private var height: Int = 0
    /**
     * Added to width and height as the bound for random positions. Grains 1 to 3 use -100, so each
     * dimension must exceed 100 px for Random.nextInt. From grain 4 on it is 500 and stays that
     * way, including for setIcon, so positions can pass the view's edge.
     */
    var more: Int = -100

    /**
     * Holds every looping set so attach and detach can restart or cancel them.
     */
    private val loopSets = ArrayList<AnimatorSet>()
    /**
     * Guards against adding another batch of grains when the size changes again.
     */
    private var grainsAdded = false

    fun getW(): Int {
        return width
    }

    fun setW(width: Int) {
        this.width = width
    }

    fun getH(): Int {
        return height
    }

    fun setH(height: Int) {
        this.height = height
    }

    constructor(context: Context?, attrs: AttributeSet?)
            : super(context, attrs) {
    }

    /**
     * Runs once from onSizeChanged, inflating the layout and adding ten grains.
     */
    private fun addGrainImages() {//push的砂图资源
        val ids = intArrayOf(
            R.drawable.notification_grain1, R.drawable.notification_grain2,
            R.drawable.notification_grain3, R.drawable.notification_grain4,
            R.drawable.notification_grain5
        )
        val r = Random()
        // Inflating into this view must come first, because rl_content only exists in the inflated
        // layout.
        LayoutInflater.from(context).inflate(R.layout.layout_battery_clean, this)

        for (i in 1..10) {
            val iv = ImageView(context)
            // Each grain gets one of the five drawables, picked uniformly at random.
            iv.setImageDrawable(ContextCompat.getDrawable(context, ids[r.nextInt(ids.size)]))
            rl_content.addView(iv)
            if (i > 3) {
                more = 500
            }
            // Placement must come before the animation, which reads the margins set here as its
            // start point.
            placeRandomly(iv)
            // 开启动画
            startLoopAnimation(iv)
        }
    }

    fun setIcon(icon: Drawable, time: Long) {
        var iv = ImageView(context)
        val iconView = ImageView(context)
        iconView.setImageDrawable(icon)
        rl_content.addView(iconView)
        placeRandomly(iconView)
        //设置icon的大小
        var params: RelativeLayout.LayoutParams? = iconView.layoutParams as RelativeLayout.LayoutParams
        // Overrides the 150 size set by placeRandomly.
        params!!.width = 350
        params!!.height = 350
        iconView.layoutParams = params
        val ax1 = ObjectAnimator.ofFloat(
            iconView, "translationY",
            dpToPx(params!!.topMargin), (height / 4).toFloat() + 150
        )
        val ax2 = ObjectAnimator.ofFloat(
            iconView, "translationX",
            dpToPx(params!!.leftMargin), width.toFloat() / 4
        )
        val ax3 = ObjectAnimator.ofFloat(iconView, "scaleX", 1f, 0f)
        val ax4 = ObjectAnimator.ofFloat(iconView, "scaleY", 1f, 0f)

        ax1.repeatCount = 0
        ax2.repeatCount = 0
        ax3.repeatCount = 0
        ax4.repeatCount = 0

        val set = AnimatorSet()
        set.interpolator = LinearInterpolator()
        // Two playTogether calls set no order between the pairs, so all four animators start
        // together.
        set.playTogether(ax1, ax2)
        set.playTogether(ax3, ax4)

        // For example, a time of 500 gives a 1500 ms run.
        set.duration = time * 3
        set.start()
    }

    private fun startLoopAnimation(iv: ImageView) {
        val params = iv.layoutParams as RelativeLayout.LayoutParams
        val ax1 = ObjectAnimator.ofFloat(
            iv, "translationY",
            dpToPx(params.topMargin), (height / 4).toFloat() + 150
        )
        val ax2 = ObjectAnimator.ofFloat(
            iv, "translationX",
            dpToPx(params.leftMargin), width.toFloat() / 4
        )
        val ax3 = ObjectAnimator.ofFloat(iv, "scaleX", 1f, 0.1f)
        val ax4 = ObjectAnimator.ofFloat(iv, "scaleY", 1f, 0.1f)

        // -1 is ValueAnimator.INFINITE, so these loops run until cancelled.
        ax1.repeatCount = -1
        ax2.repeatCount = -1
        ax3.repeatCount = -1
        ax4.repeatCount = -1
        val set = AnimatorSet()
        set.interpolator = LinearInterpolator()
        set.playTogether(ax1, ax2)
        set.playTogether(ax3, ax4)
        // Each grain gets a random duration from 2000 to 2999 ms, so the loops drift out of step.
        set.duration = (2000 + Random().nextInt(1000)).toLong()
        loopSets.add(set)
        set.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        for (s in loopSets) {
            // A cancelled set reports isStarted false, so sets stopped on detach start again here.
            if (!s.isStarted) s.start()
        }
    }

    override fun onDetachedFromWindow() {
        for (s in loopSets) {
            // Cancelling stops the endless animators once the view leaves the window.
            s.cancel()
        }
        super.onDetachedFromWindow()
    }

    /*
     * 随机排布
     */
    private fun placeRandomly(iv: ImageView) {
        val r = Random()
        val params = iv.layoutParams as RelativeLayout.LayoutParams
        var x = r.nextInt(width + more)
        // With width 1000, an x of 400 in (250, 500) becomes 150, and an x of 600 in (500, 750)
        // becomes 850. The middle half is thus pushed into the outer quarters; the exact values
        // 250, 500 and 750 stay unchanged.
        if (x > width / 4 && x < width / 2) {
            x = x - width / 4
        }
        if (x > width / 2 && x < width - width / 4) {
            x = x + width / 4
        }
        var y = r.nextInt(height + more)
        if (y > height / 4 && y < height / 2) {
            y = y - height / 4
        }
        if (y > height / 2 && y < height - height / 4) {
            y = y + height / 4
        }
        // Stored as dp: with density 2, an x of 850 gives a margin of 425.
        params.leftMargin = pxToDp(x)
        params.topMargin = pxToDp(y)
        println("=======" + params.leftMargin.toString() + "       " + params.topMargin.toString())
        params.width = 150
        params.height = 150
        iv.layoutParams = params
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        width = w
        height = h
        if (!grainsAdded) {
            grainsAdded = true
            addGrainImages()
        }
    }

    fun pxToDp(pxValue: Int): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds positive values to the nearest integer.
        return (pxValue / scale + 0.5f).toInt()
    }

    fun dpToPx(dpValue: Int): Float {
        val scale = context.resources.displayMetrics.density
        // The 0.5 is added but the result is not truncated, so it stays a fractional float.
        return dpValue * scale + 0.5f
    }

}
