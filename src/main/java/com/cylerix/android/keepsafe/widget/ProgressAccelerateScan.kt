/*
 * Draws an arc gauge over an ImageView's content: a fixed 300-degree track and, on top of it, a
 * progress arc that starts at the same angle. onSizeChanged builds the arc bounds from the view
 * width, and updatePaints styles both strokes. setProgress turns a percentage into a sweep angle
 * and schedules a redraw.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.cylerix.android.keepsafe.util.LogUtil
import com.ikeepapps.android.novasecurity.R
import com.skyunion.android.base.utils.DeviceUtils

class ProgressAccelerateScan : AppCompatImageView {

    constructor(context: Context) : super(context) {
        initAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttributes(attrs)
    }

    private var progressColor: Int = 0 // 进度条颜色
    private var radius: Int = 0
    private var size: Int = 0
    private var centerX = 0
    private var centerY = 0

    private val strokeWidth = DeviceUtils.dp2px(6.5f) // 进度条宽度

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG) // 画进度条

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG) // 画进度条背景

    private var arcRect: RectF? = null // 绘制进度条的矩形
    private var startAngle: Float = 0.toFloat() // 开始角度
    private var sweepAngle: Float = 0.toFloat() // 跨度
    private var topOffset: Int = 0 // 绘制进度条的偏移量

    private fun initAttributes(attrs: AttributeSet?) {
        progressColor = Color.parseColor("#1E59D6")
        // The start angle is a resource integer plus 270 degrees, and both arcs begin there.
        startAngle = (resources.getInteger(R.integer.rotation_iv_pointer) + 270).toFloat()
        updatePaints()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        size = w
        // Half the stroke is taken off the radius so the stroke stays within the width. For
        // example, width 200 px and stroke 20 px give radius 90 and centre (100, 120), because the
        // centre is pushed down by the stroke plus topOffset.
        radius = size / 2 - strokeWidth / 2
        centerX = size / 2
        centerY = size / 2 + strokeWidth + topOffset

        arcRect = RectF((centerX - (radius)).toFloat(), (centerY - (radius)).toFloat(), (centerX + radius).toFloat(),
                (centerY + radius).toFloat())
    }

    /**
     * arcRect is only built in onSizeChanged, so drawing relies on layout having sized the view
     * first.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 绘制进度条背景
        canvas.drawArc(arcRect!!, startAngle, 300f, false, backgroundPaint)

        // 按比例在进度条背景的基础上绘制进度据(从开始角度走到跨度角度)
        canvas.drawArc(arcRect!!, startAngle, sweepAngle, false, progressPaint)
        LogUtil.log("ProgressCircleNotification", "startAngle为:$startAngle;sweepAngle为:$sweepAngle")
    }

    fun setProgress(progress: Float) {
        // The sweep grows linearly with the percentage, from 0 up to 360 - 2 * (startAngle - 90)
        // degrees at 100. postInvalidate lets callers update from any thread.
        this.sweepAngle = (360 - (startAngle - 90) * 2) * progress / 100
        postInvalidate()
    }

    fun updatePaints() {
        progressPaint.setColor(progressColor)
        progressPaint.setStrokeWidth(strokeWidth.toFloat())
        progressPaint.setStyle(Paint.Style.STROKE)

        backgroundPaint.setColor(Color.parseColor("#8AA9E8"))
        backgroundPaint.setStrokeWidth(strokeWidth.toFloat())
        backgroundPaint.setStyle(Paint.Style.STROKE)
    }
}
