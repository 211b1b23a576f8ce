/*
 * Scales views in from a small scale up to full size when they appear and down toward zero when
 * they disappear, animating scaleX and scaleY together. captureStartValues stores the view's
 * current scale in the transition values. onAppear and onDisappear read that stored scale through
 * readScale and pass a start and an end scale to createAnimation. createAnimation sets the view to
 * the start scale, builds the paired animators, and registers a transition listener that sets a
 * final scale when the transition ends or is cancelled.
 */
package com.cylerix.android.keepsafe.util.transition

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.transition.Transition
import android.transition.TransitionValues
import android.transition.Visibility
import android.view.View
import android.view.ViewGroup

class Scale: Visibility() {

  /**
   * Keys under which captureStartValues stores the view's scale; readScale looks up the X entry by
   * the same string literal.
   */
  private val scaleXKey = "android:scale:transitionScaleX"
  private val scaleYKey = "android:scale:transitionScaleY"

  override fun captureStartValues(transitionValues: TransitionValues?) {
    super.captureStartValues(transitionValues)
    transitionValues?.values?.put(scaleXKey, transitionValues.view.scaleX)
    transitionValues?.values?.put(scaleYKey, transitionValues.view.scaleY)
  }

  override fun onAppear(sceneRoot: ViewGroup?, view: View?, startValues: TransitionValues?, endValues: TransitionValues?): Animator? {
    // A missing value defaults to 0, and a captured 1 is also replaced by 0, so an appearing view
    // grows from its captured scale (for example 0.5 to 1) or from 0.
    val startScale = readScale(startValues, 0f).takeIf { it != 1f } ?: 0.0f
    return view?.let { createAnimation(it, startScale, 1f) }
  }

  override fun onDisappear(sceneRoot: ViewGroup?, view: View?, startValues: TransitionValues?, endValues: TransitionValues?): Animator? {
    // A missing value defaults to 1, and a captured 0 is replaced by 1, so a disappearing view
    // shrinks from its captured scale (for example 1 to 0).
    val endScale = readScale(startValues, 1f).takeIf { it != 0f } ?: 1.0f
    return view?.let { createAnimation(it, endScale, 0f) }
  }

  private fun readScale(values: TransitionValues?, defaultScale: Float): Float {
    // Only the X scale is read; createAnimation applies the result to both axes.
    return (values?.values?.get("android:scale:transitionScaleX") as? Float) ?: defaultScale
  }

  private fun createAnimation(view: View, startScale: Float, endScale: Float): Animator? {
    if (startScale == endScale) {
      return null
    }
    //确保开始值正确设置
    view.scaleX = startScale
    // Each ObjectAnimator gets a single target value and starts from the property's current value,
    // so the view must hold the start scale first.
    view.scaleY = startScale
    val set = AnimatorSet()
    set.playTogether(
      ObjectAnimator.ofFloat(view, View.SCALE_X, endScale),
      ObjectAnimator.ofFloat(view, View.SCALE_Y, endScale)
    )
    //当过渡完成或取消时，重置比例
    val finalScale = (1 - startScale).coerceAtLeast(startScale)
    // Registered on this transition, not on the AnimatorSet; the listener removes itself after its
    // first end or cancel.
    addListener(object : Transition.TransitionListener {
      override fun onTransitionEnd(transition: Transition) {
        view.scaleX = finalScale
        view.scaleY = finalScale
        transition.removeListener(this)
      }

      override fun onTransitionResume(transition: Transition?) {
      }

      override fun onTransitionPause(transition: Transition?) {
      }

      override fun onTransitionCancel(transition: Transition?) {
        view.scaleX = finalScale
        view.scaleY = finalScale
        transition?.removeListener(this)
      }

      override fun onTransitionStart(transition: Transition?) {
      }
    })
    return set
  }
}
