/*
 * Abstract base for bottom floating permission guides, using a non-focusable window aligned to the
 * bottom of the screen. mode 0 sizes the window with the subclass's getLayoutHeight(); any other
 * value uses the full screen height. startDismissAnimation shows the view, then moves, shrinks and
 * fades vgShow for one second. If the view was not dismissed first, it then closes, clears
 * FloatWindow's reference and shows the guide float with argument 0.
 */
package com.cylerix.android.keepsafe.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.widget.LinearLayout
import com.cylerix.android.keepsafe.R
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.BaseFloatView
import com.skyunion.android.base.utils.DeviceUtils

abstract class PermissionViewBase(context: Context?, var mode: Int) : BaseFloatView(context) {
    var dismissAniSet: AnimatorSet? = null
    /**
     * Set by dismiss, so the end callback can tell a finished animation from one that was
     * dismissed or cancelled.
     */
    var closed = false
    override fun getLayoutResourceId(): Int {
        return 0
    }

    abstract fun getLayoutHeight(): Int

    init {
        initWindowParams()
    }

    fun initWindowParams() {
        windowParams.flags =
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        windowParams.gravity = Gravity.BOTTOM
        if (mode == 0) {
            windowParams.height = getLayoutHeight()
        } else {
            windowParams.height = DeviceUtils.getScreenHeight(context)
        }
    }

    override fun onBackPressed() {
        dismiss()
    }

    override fun dismiss() {
        super.dismiss()
        // closed is set before cancel because AnimatorSet.cancel also calls onAnimationEnd, which
        // must then return early.
        closed = true
        dismissAniSet?.run { cancel() }
    }

    fun startDismissAnimation() {
        // Calls BaseFloatView.show directly, so a subclass's show override, and the click listener
        // it sets, never runs for the animated copy.
        super.show()
        val screenHeight = DeviceUtils.getScreenHeight(context)
        val screenAllWidth = DeviceUtils.getScreenWidth(context)
        val location = intArrayOf(0, 0)
        FloatWindow.getGuideFloatView()?.run {
            getLocationOnScreen(location)
        }
        // A location of (0, 0), which includes the case with no guide float view, moves the
        // content up half the screen. Otherwise, with screen height 2000, the guide at y 1800 and
        // layout height 400, y is (1800 - 2000) + 400 / 2 = 0, and the height is divided as an
        // integer.
        val y = if (location[0] == 0 && location[1] == 0) {
            -(screenHeight / 2).toFloat()
        } else {
            (location[1] - screenHeight).toFloat() + getLayoutHeight() / 2
        }
        val objectAnimator1 = ObjectAnimator.ofFloat(
            findViewById<LinearLayout>(R.id.vgShow),
            "translationY",
            0f,
            y
        )
        // The Int width is divided by a Float, so a width of 1080 gives 540.0.
        val objectAnimator2 = ObjectAnimator.ofFloat(
            findViewById<LinearLayout>(R.id.vgShow),
            "translationX",
            0f,
            screenAllWidth / 2.toFloat()
        )
        val objectAnimator4 = ObjectAnimator.ofFloat(
            findViewById<LinearLayout>(R.id.vgShow),
            "scaleX",
            1.0f,
            0.2f
        )
        val objectAnimator5 = ObjectAnimator.ofFloat(
            findViewById<LinearLayout>(R.id.vgShow),
            "scaleY",
            1.0f,
            0.2f
        )
        val objectAnimator3 = ObjectAnimator.ofFloat(
            findViewById<LinearLayout>(R.id.vgShow),
            "alpha",
            1.0f,
            0f
        )
        dismissAniSet = AnimatorSet()
        dismissAniSet?.run {
            playTogether(objectAnimator1, objectAnimator2, objectAnimator3, objectAnimator4, objectAnimator5)
            duration = 1000
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator?) {
                    if (closed) {
                        return
                    }
                    dismiss()
                    FloatWindow.setPermissionViewBase(null)
                    FloatWindow.showGuideFloat(BaseApp.getInstance().getAppContext(), 0) // 显示
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }
            })
        }
        dismissAniSet?.run {
            start()
        }
    }

    companion object {
    }
}
