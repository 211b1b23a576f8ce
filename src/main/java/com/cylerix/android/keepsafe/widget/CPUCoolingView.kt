/*
 * Shows a non-focusable floating overlay in immersive mode with looping slide animations and a
 * temperature label. show() starts one infinite translationY animator per child of vgAnimation,
 * giving earlier children longer durations. setTemp posts the text update to the UI thread.
 * cancelAnimation cancels every recorded animator and clears the list.
 */
package com.cylerix.android.keepsafe.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import com.cylerix.android.keepsafe.R
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.BaseFloatView

class CPUCoolingView : BaseFloatView {
  /**
   * Holds only the most recently started animator; the same one is also kept in animators.
   */
  private var animator: ObjectAnimator? = null
  /**
   * Collects every animator from startAnimations so cancelAnimation can stop them all.
   */
  private val animators = mutableListOf<ObjectAnimator>()

  @JvmOverloads
  constructor(context: Context? = BaseApp.getInstance().getContext()) : super(context) {
    windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    windowParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or        //沉浸式粘性模式
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION        //隐藏导航栏
  }

  override fun getLayoutResourceId(): Int {
    return com.ikeepapps.android.novasecurity.R.layout.view_float_cpu_cooling
  }

  override fun show() {
    super.show()
    startAnimations()
  }

  override fun initView() {

  }

  private fun startAnimations() {
    val checkCount = findViewById<LinearLayout>(R.id.vgAnimation)!!.childCount
    // The range includes childCount; getChildAt then returns null and the loop skips it. Child 0
    // runs for 1000 ms and child 1 for 900 ms.
    for (i in 0..checkCount) {
      val child = findViewById<LinearLayout>(R.id.vgAnimation)!!.getChildAt(i) ?: continue
      animator = ObjectAnimator.ofFloat(child, "translationY", 0f, 500f)
      animator?.duration = ((1000 - 100 * i).toLong())
      animator?.repeatCount = -1
      animator?.start()
      animator?.let { animators.add(it) }
    }

  }

  fun setTemp(numText: String) {
    BaseApp.runOnUiThread(Runnable {
      findViewById<TextView>(R.id.tvCpuTemp)!!.text = numText
    })

  }

  fun cancelAnimation() {
    animator?.cancel()
    animators.forEach { it.cancel() }
    // Emptying the list keeps cancelled animators from being cancelled again on the next call.
    animators.clear()
  }
}
