/*
 * Draws a horizontal bar: a rounded background across the full width, covered by a rounded fill
 * whose width is the stored fraction of the view's width.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.ikeepapps.android.novasecurity.R

class CleanProgressView : View {
    val MAX = 100F
    private var progress: Float = 0F
    /**
     * Both rects are reused on every draw. Left and top stay 0, and only right and bottom follow
     * the current size.
     */
    private var backgroundRect = RectF(0f, 0f, 0f, 0f)
    private var progressRect = RectF(0f, 0f, 0f, 0f)
    private var paint: Paint = Paint()

    private var backgroundColor = getColor(R.color.bg_ram_progress)
    private var progressColor = getColor(R.color.ram_progress)
    private var cornerRadius = resources.getDimension(com.skyunion.android.base.R.dimen.dp_10)

    init {
        paint.isAntiAlias = true
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Stores progress divided by MAX, capped at 1, then redraws. For example, 40 becomes 0.4 and
     * 150 becomes 1.
     */
    fun setProgress(progress: Float) {
        this.progress = if (progress/MAX>=1){
            1F
        }else{
            progress/MAX
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val height = height.toFloat()
        val width = width.toFloat()

        // 背景色
        paint.shader = null
        paint.color = backgroundColor
        backgroundRect.right = width
        backgroundRect.bottom = height
        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, paint)

        // 进度
        progressRect.right = width*progress
        progressRect.bottom = height
        paint.color = progressColor
        // Any nonzero progress whose fill is narrower than the corner radius is widened to the
        // radius plus 10 pixels, so the fill keeps a visible rounded shape. For example, a width
        // of 300 at 0.02 gives 6, which is raised.
        if (progress > 0 && progressRect.right < cornerRadius) {
            progressRect.right = cornerRadius + 10
        }
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, paint)
    }
}
