/*
 * Shows a non-focusable floating overlay in immersive mode with a spinning image and progress
 * details. show() starts a rotation animation that repeats forever and keeps it in animator.
 * setData posts text and icon updates to the UI thread, so callers may use any thread.
 * cancelAnimation stops the rotation.
 */
package com.cylerix.android.keepsafe.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.cylerix.android.keepsafe.R
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.BaseFloatView

class BatteryOptimizingView : BaseFloatView {
  /**
   * Holds the rotation animator started by show(); null until show() runs, so cancelAnimation does
   * nothing before then.
   */
  private var animator: ObjectAnimator? = null

  @JvmOverloads
  constructor(context: Context? = BaseApp.getInstance().getContext()) : super(context) {
    windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    windowParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or        //沉浸式粘性模式
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION        //隐藏导航栏
  }

  override fun getLayoutResourceId(): Int {
    return com.ikeepapps.android.novasecurity.R.layout.view_float_battery_optimizing
  }

  override fun show() {
    super.show()
    startRotation()
  }

  override fun initView() {

  }

  private fun startRotation() {
    // Turns the circle image once per second, forever.
    val animatorAppear = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.ivAnimCircle), "rotation", 0f, 360f)
    animatorAppear.duration = 1000
    animatorAppear.repeatCount = -1
    animatorAppear.start()
    animator = animatorAppear

  }

  fun setData(cleanedNum: Int, totalNum: Int, icon: Drawable) {
    // The views are updated on the UI thread; the !! lookups throw if an id is missing.
    BaseApp.runOnUiThread(Runnable {
      findViewById<TextView>(R.id.tvCleanedNum)!!.text = cleanedNum.toString()
      findViewById<TextView>(R.id.tvTotalNum)!!.text = totalNum.toString()
      findViewById<ImageView>(R.id.ivAppIcon)!!.setImageDrawable(icon)
    })
  }

  fun cancelAnimation() {
    animator?.cancel()
  }
}
