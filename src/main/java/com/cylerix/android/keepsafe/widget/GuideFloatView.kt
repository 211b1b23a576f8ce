/*
 * Provides a small overlay window pinned to the end edge that toggles one of three permission
 * guide views. Its main layout takes every touch: moves drag the window up and down through the
 * WindowManager, and a touch that travels less than 3 pixels in total fires clickListener. mode
 * picks which guide FloatWindow shows or dismisses on that click, and each click is first reported
 * with FloatWindow.statusText.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import com.cylerix.android.battery.R
import com.cylerix.android.keepsafe.statistics.UpEventUtil
import com.skyunion.android.base.BaseFloatView
import kotlin.math.abs

/**
 * mode is mutable, so the click listener reads the value it holds at click time. Values other than
 * 0, 1 and 2 only report the event.
 */
class GuideFloatView(context: Context?, var mode: Int) : BaseFloatView(context) {
    private var viewCache: HashMap<Int, View>? = null
    var downRawY = 0f
    var moveRawY = 0f
    var downLpY = 0
    var moveDistance = 0L
    var clickListener: View.OnClickListener? = null

    init {
        initLayout()
    }

    override fun getLayoutResourceId(): Int {
        return com.ikeepapps.android.novasecurity.R.layout.view_guide_float
    }


    override fun initView() {
    }

    private fun initLayout() {
        // FLAG_NOT_FOCUSABLE keeps key events going to the window behind, while the overlay still
        // receives touches.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        windowParams.gravity = Gravity.END
        windowParams.apply {
            height = context.resources.getDimensionPixelOffset(R.dimen.height_guide_permission_float)
            width = context.resources.getDimensionPixelOffset(R.dimen.width_guide_permission_float)
            y = -200
        }
        clickListener = View.OnClickListener {
            UpEventUtil.reportEventWithContext(FloatWindow.statusText, context)
            if (mode == 0) {
                if (FloatWindow.hasPermissionView()) {
                    FloatWindow.dismissPermissionView(context, true)
                } else {
                    FloatWindow.showPermissionView(context, false)
                }
            } else if (mode == 1) {
                if (FloatWindow.hasPermissionViewBackPop()) {
                    FloatWindow.dismissPermissionViewBackPop(context, true)
                } else {
                    FloatWindow.showPermissionViewBackPop(context)
                }
            } else if (mode == 2) {
                if (FloatWindow.hasOtherAutoStartPermission()) {
                    FloatWindow.dismissOtherAutoStartPermissionView(context, true)
                } else {
                    FloatWindow.showOtherAutoStartPermission(context)
                }
            }
        }
        // Dragging moves the window vertically; a touch that barely moved counts as a click
        (findCachedView(com.cylerix.android.keepsafe.R.id.layout_main) as RelativeLayout).setOnTouchListener(object: View.OnTouchListener{
            // Returning true for every event keeps the MOVE and UP events coming to this listener
            // after DOWN.
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                event.let {
                    when(it.action) {
                        MotionEvent.ACTION_DOWN -> {
                            downRawY = it.rawY
                            moveRawY = it.rawY
                            moveDistance = 0
                            downLpY = windowParams.y
                        }
                        MotionEvent.ACTION_MOVE -> {
                            // The new y is the position at DOWN plus the total finger offset, not
                            // an increment, so rounding does not build up. For example, a touch
                            // down at rawY 500 with y at -200, then a move to 560, gives y -140.
                            windowParams.y = downLpY + (it.rawY - downRawY).toInt()
                            windowManager?.updateViewLayout(this@GuideFloatView, windowParams)
                            // moveDistance sums the absolute steps. Dragging 20 px down and back
                            // counts as 40, so it is not a click even though the finger ends where
                            // it began.
                            moveDistance += abs(it.rawY - moveRawY).toInt()
                            moveRawY = it.rawY
                        }
                        MotionEvent.ACTION_UP -> {
                            if (moveDistance < 3) {
                                // The listener is called with a null view and does not use its
                                // argument.
                                clickListener?.onClick(null)
                            }
                        }
                    }
                }
                return true
            }

        })
    }

    /**
     * Looks a view up once and keeps it in viewCache. The map is created on the first call, which
     * then recurses one level to do the lookup.
     */
    open fun findCachedView(viewId: Int): View? {
        viewCache?.let {
            val cache = it[viewId]
            if (cache != null) return cache
            else {
                val view = findViewById<View>(viewId)
                it.put(viewId, view)
                return view
            }
        } ?: run {
            viewCache = HashMap()
            return findCachedView(viewId)
        }
    }

    companion object
}
