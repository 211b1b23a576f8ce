/*
 * Shows a non-focusable floating overlay in immersive mode with a looping Lottie animation and its
 * own looping slide animations. show() loads and loops the Lottie asset, then animateChildren
 * starts one infinite translation per child of vgAnimation and records each in childAnimators.
 * setProgress and setPercentage post background colour and text updates to the UI thread, so
 * callers may use any thread. stopAnimation cancels the recorded animators and the Lottie
 * animation; moveOut slides the Lottie view off-screen with an animator that is not recorded. The
 * !! lookups throw if a view id is not found.
 */
package com.cylerix.android.keepsafe.widget

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.util.TransitionHelper
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.BaseFloatView

class AccelerateView : BaseFloatView {
  /**
   * Holds the animators started by the last animateChildren call; cancelChildAnimators cancels and
   * clears them.
   */
  private val childAnimators = ArrayList<ObjectAnimator>()

  @JvmOverloads
  constructor(context: Context? = BaseApp.getInstance().getContext()) : super(context) {
    // Assigning flags replaces any flags already set on windowParams.
    windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    windowParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or        //沉浸式粘性模式
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION        //隐藏导航栏
  }

  override fun getLayoutResourceId(): Int {
    return com.ikeepapps.android.novasecurity.R.layout.view_float_accelerate
  }

  override fun show() {
    super.show()
    val animationViewPlain = findViewById<LottieAnimationView>(R.id.animationViewPlain)
    // The image folder is set before the JSON so the animation can resolve its image assets.
    animationViewPlain!!.setImageAssetsFolder("images_plain")
    findViewById<LottieAnimationView>(R.id.animationViewPlain)!!.setAnimation("plain.json")
    animationViewPlain.loop(true)

    animateChildren()
  }

  override fun initView() {

  }

  private fun animateChildren() {
    var obAnim: ObjectAnimator
    // Stops any animators left from an earlier show() before starting new ones.
    cancelChildAnimators()
    val checkCount = findViewById<LinearLayout>(R.id.vgAnimation)!!.childCount
    // The range includes childCount; getChildAt then returns null and the loop skips it.
    for (i in 0..checkCount) {
      val child = findViewById<LinearLayout>(R.id.vgAnimation)!!.getChildAt(i) ?: continue
      obAnim = ObjectAnimator.ofFloat(child, "translationY", 0f, 500f)
      // Child 0 runs for 1000 ms, child 1 for 900 ms, child 2 for 800 ms.
      obAnim.duration = ((1000 - 100 * i).toLong())
      // -1 is ValueAnimator.INFINITE; these are kept in childAnimators so they can be cancelled.
      obAnim.repeatCount = -1
      childAnimators.add(obAnim)
      obAnim.start()
    }

    if (findViewById<LottieAnimationView>(R.id.animationViewPlain) != null) findViewById<LottieAnimationView>(R.id.animationViewPlain)!!.playAnimation()
  }

  fun setProgress(progress: Float) {
    // Each call builds a new ArgbEvaluator and passes it with progress to TransitionHelper for the
    // colour.
    BaseApp.runOnUiThread(Runnable {
      val evaluator = ArgbEvaluator()
      val color = TransitionHelper.evaluateGradientColor(evaluator, progress)
      findViewById<RelativeLayout>(R.id.vgRoot)?.setBackgroundColor(color)
    })
  }

  fun setPercentage(accelerateStatus: String, numText: String) {
    BaseApp.runOnUiThread(Runnable {
      findViewById<TextView>(R.id.tvAccelerateStatus)!!.text = accelerateStatus
      findViewById<TextView>(R.id.tvNum)!!.text = numText
    })

  }

  fun moveOut() {
    // Moves the Lottie view up 1500 px over 500 ms.
    val anim = ObjectAnimator.ofFloat(findViewById<LottieAnimationView>(R.id.animationViewPlain), "translationY", 0f, -1500f)
    anim.duration = 500
    anim.start()
  }

  fun stopAnimation() {
    cancelChildAnimators()
    findViewById<LottieAnimationView>(R.id.animationViewPlain)!!.cancelAnimation()
  }

  private fun cancelChildAnimators() {
    for (anim in childAnimators) anim.cancel()
    childAnimators.clear()
  }
}
