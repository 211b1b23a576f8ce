/*
 * Renders a circular progress ring into a fresh bitmap, outside any view. The constructor fixes
 * the stroke width, bitmap size and arc bounds. setProgress stores a sweep angle and recolours the
 * progress paint by level, then render draws a full base ring and the progress arc from the top.
 * In gradient mode the progress stroke uses a sweep-gradient shader instead of the level colour.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient

import com.ikeepapps.android.novasecurity.R
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.utils.DeviceUtils

class ProgressCircleHelper(
        context: Context,
        strokeDp: Float = 2f,
        sizeDp: Float = 0f,
        private var useGradient: Boolean = false) {
    // 进度条颜色
    private var statusColor: Int = 0
    private var uncoverColor: Int = 0

    private var radius: Int = 0
    private var size: Int = 0
    private var centerX: Int = 0
    private var centerY: Int = 0

    /**
     * Replaced in configure by the constructor's strokeDp.
     */
    private var strokeWidth: Int = DeviceUtils.dp2px(2f)

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG) // 画进度条

    private val basePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var arcRect: RectF? = null // 绘制进度条的矩形
    /**
     * 270 degrees points straight up, so progress grows clockwise from 12 o'clock.
     */
    private val startAngle = 270f // 开始角度
    private var sweepAngle: Float = 0.toFloat() // 跨度

    init {
        configure(strokeDp, sizeDp)
    }

    private fun configure(strokeDp: Float, sizeDp: Float) {
        strokeWidth = DeviceUtils.dp2px(strokeDp) // 进度条宽度
        statusColor = BaseApp
                .getInstance()
                .context
                .resources
                .getColor(R.color.notification_status_blue)
        uncoverColor = BaseApp
                .getInstance()
                .context
                .resources
                .getColor(R.color.progress_circle_uncover)

        // updatePaints runs before basePaint takes uncoverColor, so the base colour that gradient
        // mode substitutes reaches the base ring.
        updatePaints()

        basePaint.color = uncoverColor
        basePaint.strokeWidth = strokeWidth.toFloat()
        basePaint.style = Paint.Style.STROKE

        // A sizeDp of 0 selects the dimension resource; any other value is converted from dp.
        size = if (sizeDp == 0f) {
            BaseApp
                    .getInstance()
                    .context
                    .resources
                    .getDimensionPixelOffset(R.dimen.width_notification_status_progress_circle)
        } else {
            DeviceUtils.dp2px(sizeDp)
        }
        // Half a stroke is taken off the radius so the stroke fits inside the bitmap. For example,
        // size 48 px and stroke 4 px give radius 22 and bounds from 2 to 46.
        radius = size / 2 - strokeWidth / 2
        centerX = size / 2
        centerY = size / 2

        arcRect = RectF(
                (centerX - radius).toFloat(),
                (centerY - radius).toFloat(),
                (centerX + radius).toFloat(),
                (centerY + radius).toFloat())
    }

    fun render(): Bitmap? {
        // Each call allocates a new size-by-size bitmap.
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // 绘制进度条背景
        canvas.drawArc(arcRect!!, startAngle, 360f, false, basePaint)

        // 按比例在进度条背景的基础上绘制进度据(从开始角度走到跨度角度)
        canvas.drawArc(arcRect!!, startAngle, sweepAngle, false, progressPaint)

        canvas.save()
        canvas.restore()
        return bitmap
    }

    fun setProgress(progress: Float) {
        // The argument is a percentage: 25 gives a 90-degree sweep and 100 a full ring.
        this.sweepAngle = 360 * progress / 100
        statusColor = getColorForProgress(BaseApp.getInstance().context, progress)
        updatePaints()
    }

    private fun updatePaints() {
        if (useGradient) {
            progressPaint.strokeWidth = strokeWidth.toFloat()
            progressPaint.style = Paint.Style.STROKE
            // SweepGradient measures angles clockwise from 3 o'clock, so the stops 0.7489 and
            // 0.7499 put a sharp colour change at 270 degrees, where the arc starts. The shader is
            // centred on size / 2, and setProgress rebuilds it with the size configure has set.
            val SWEEP_GRADIENT = SweepGradient(size / 2.toFloat(), size / 2.toFloat(),
                    intArrayOf(getAppColor(R.color.bg_folating_ball_bd459b), getAppColor(R.color.bg_folating_ball_0095fd), getAppColor(R.color.bg_folating_ball_ed3082), getAppColor(R.color.bg_folating_ball_bd459b)), floatArrayOf(0f, .7489f, .7499f, 1f))
            progressPaint.shader = SWEEP_GRADIENT
            uncoverColor = BaseApp.getInstance().context.resources.getColor(R.color.floating_circle_base)
        } else {
            progressPaint.color = statusColor
            progressPaint.strokeWidth = strokeWidth.toFloat()
            progressPaint.style = Paint.Style.STROKE
        }
    }

    fun getAppColor(colorRes: Int): Int {
        return BaseApp.getInstance().context.resources.getColor(colorRes)
    }

    companion object {
        /**
         * Thresholds are checked from the top down: 75 gives red, 65 yellow and 49.9 blue.
         */
        fun getColorForProgress(context: Context, progress: Float): Int {
            return when {
                progress >= 70 -> context.resources.getColor(R.color.notification_status_red)
                progress >= 50 -> context.resources.getColor(R.color.notification_status_yellow)
                else -> context.resources.getColor(R.color.notification_status_blue)
            }
        }
    }
}
