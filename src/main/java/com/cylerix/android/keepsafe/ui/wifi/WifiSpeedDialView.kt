package com.cylerix.android.keepsafe.ui.wifi

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * The speed-test dial: an arc that fills on a log scale from 0 to 100 MB/s as samples come in.
 */
class WifiSpeedDialView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 16f; color = 0x33FFFFFF }
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 16f; color = Color.WHITE; strokeCap = Paint.Cap.ROUND }
    private val bounds = RectF()

    /** The last speed shown, bytes per second. */
    var speed: Long = 0
        private set

    fun updateSpeed(speed: Long) {
        this.speed = speed
        invalidate()
    }

    /** 0..1 of the dial for the speed: log10 of KB/s over log10 of 100 MB/s. */
    fun fraction(): Float {
        val kb = speed / 1024.0
        if (kb <= 1) return 0f
        return (Math.log10(kb) / Math.log10(100.0 * 1024)).coerceIn(0.0, 1.0).toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = Math.min(width, height) - track.strokeWidth * 2
        if (size <= 0) return
        bounds.set((width - size) / 2f, (height - size) / 2f, (width + size) / 2f, (height + size) / 2f)
        canvas.drawArc(bounds, 135f, 270f, false, track)
        canvas.drawArc(bounds, 135f, 270f * fraction(), false, fill)
    }
}
