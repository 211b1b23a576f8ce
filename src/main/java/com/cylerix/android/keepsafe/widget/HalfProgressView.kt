/*
 * Draws a half-circle gauge over the top: a pink track arc, with a cyan arc over it whose length
 * follows setProgress. The arc geometry comes from the view width alone in onSizeChanged, and
 * onDraw relies on the arcRect made there. Both arcs start at the left end (180 degrees) and run
 * clockwise over the top.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class HalfProgressView : AppCompatImageView {
    private val strokeWidth = dp2px(6.5f)
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var progressColor = 0
    private var viewWidth = 0
    private var arcRadius = 0
    private var centerX = 0
    private var centerY = 0
    private var arcRect: RectF? = null
    private var startAngle = 0f
    private var sweepAngle = 60f
    private var topMargin = 0

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
            context, attrs, defStyleAttr
    ) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        progressColor = Color.parseColor("#00FEFF")
        startAngle = 270f
        setupPaints()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        // The radius leaves half a stroke inside the edges so the line is not clipped. With w 200
        // and a stroke of 20, the radius is 90, center x is 100 and center y is 120 (topMargin
        // stays 0), giving an arcRect from 10,30 to 190,210.
        arcRadius = viewWidth / 2 - strokeWidth / 2
        centerX = viewWidth / 2
        centerY = viewWidth / 2 + strokeWidth + topMargin
        arcRect = RectF(
                (centerX - arcRadius).toFloat(),
                (centerY - arcRadius).toFloat(),
                (centerX + arcRadius).toFloat(),
                (centerY + arcRadius).toFloat()
        )
    }

    /**
     * arcRect is only set in onSizeChanged, so drawing must follow a size assignment.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawArc(arcRect!!, 180F, 180F, false, backgroundPaint)
        canvas.drawArc(arcRect!!, 180F, sweepAngle, false, progressPaint)
    }

    fun setProgress(progress: Float) {
        // Progress is a percentage mapped onto the half circle: 50 gives 90 degrees, ending at the
        // top, and 100 fills the track.
        this.sweepAngle = progress * 180 / 100
        // postInvalidate allows this to be called from a non-UI thread.
        postInvalidate()
    }

    fun setupPaints() {
        progressPaint.color = progressColor
        progressPaint.strokeWidth = strokeWidth.toFloat()
        progressPaint.style = Paint.Style.STROKE

        backgroundPaint.color = Color.parseColor("#f5b8c2")
        backgroundPaint.strokeWidth = strokeWidth.toFloat()
        backgroundPaint.style = Paint.Style.STROKE
    }
}
