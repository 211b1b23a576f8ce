/*
 * Plays a floating accelerate animation: a looping Lottie plane with rows of flames falling
 * beneath it, started by show(). Three seconds later the plane slides off the top. Then the flame
 * animators are cancelled, the window is removed through FloatWindow, and a
 * HomeWidgetAccelerateToast is shown. The window takes no focus and ignores the back key, so only
 * this timed sequence closes it.
 */
package com.cylerix.android.keepsafe.widget.floatwindow

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import com.airbnb.lottie.LottieAnimationView
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.provider.AccelerateProvider
import com.cylerix.android.keepsafe.util.LogUtil
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.BaseFloatView

@SuppressLint("ViewConstructor")
/**
 * 回到主页显示加速动画（3s以后消失）
 */
class HomeWidgetAccelerate(context: Context? = BaseApp.getInstance().getContext()) : BaseFloatView(context) {
    init {
        // Not focusable, so key input stays with whatever is underneath; the navigation bar is
        // hidden in sticky immersive mode.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        windowParams.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /**
     * Collected here so the dismiss callback can stop every flame animator.
     */
    private val flameAnimators = ArrayList<ObjectAnimator>()

    override fun show() {
        LogUtil.log(AccelerateProvider.tag, "HomeWidgetAccelerate,show")
        super.show()
        findViewById<LottieAnimationView>(R.id.animationViewPlain).setImageAssetsFolder("images_plain")
        findViewById<LottieAnimationView>(R.id.animationViewPlain).setAnimation("plain.json")
        findViewById<LottieAnimationView>(R.id.animationViewPlain).loop(true)
        startAnimations()
        // Starts the slide-away 3000 ms after show().
        BaseApp.postDelayed({ animateDismiss() }, 3 * 1000L)
    }

    override fun onBackPressed() {

    }

    override fun getLayoutResourceId(): Int {
        return com.ikeepapps.android.novasecurity.R.layout.view_home_widget_accelerate
    }

    private fun startAnimations() {
        val count = findViewById<LinearLayout>(R.id.vgAnimation).childCount

        // Animate flames moving down, repeating
        for (i in 0..count) {

            val flame = findViewById<LinearLayout>(R.id.vgAnimation).getChildAt(i)

            flame?.let {
                ObjectAnimator.ofFloat(flame, "translationY", 0f, 500f).apply {
                    // Later children fall the same 500 px faster: child 0 takes 1000 ms, child 3
                    // takes 700 ms.
                    duration = 1000 - (i * 100).toLong()
                    // -1 repeats forever; the animators are cancelled when the plane has slid away.
                    repeatCount = -1
                }.also { flameAnimators.add(it) }.start()
            }

        }
        findViewById<LottieAnimationView>(R.id.animationViewPlain)?.playAnimation()
    }


    private fun animateDismiss() {
        // Moves only the plane, 1500 px up in 500 ms; the flames keep looping until the end
        // callback.
        val translationYAnimator = ObjectAnimator.ofFloat(findViewById<LottieAnimationView>(R.id.animationViewPlain), "translationY", 0f, -1500f)
        translationYAnimator.duration = 500L
        translationYAnimator.start()
        translationYAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }

            // Order: stop the flames, remove this window, then show the toast in its place using
            // this view's context.
            override fun onAnimationEnd(animation: Animator?) {
                flameAnimators.forEach { it.cancel() }
                FloatWindow.dismissHomeWidgetAccelerate(context)
                val view = HomeWidgetAccelerateToast(context)
                view.show()
            }
        })
    }

    companion object
}
