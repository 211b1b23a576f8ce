/*
 * Draws a shield from three bitmaps and can spin a scan image inside the shield's background
 * shape. maxSize reads the pixel bounds of the shield line drawable, and loadScaledBitmap redraws
 * each drawable at that height, keeping its aspect ratio. The animator's listener writes a
 * rotation into the shared matrix and invalidates, and onDraw uses that matrix when it composites
 * the layers. startScanAnimation records the request so that reattaching to a window restarts the
 * spin, while detaching cancels it.
 */
package com.cylerix.android.keepsafe.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Xfermode
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import com.ikeepapps.android.novasecurity.R

import kotlin.jvm.JvmOverloads

class ShieldScanView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

	private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
	private val scanAnimator = ValueAnimator.ofFloat(0f, 360f)
	private var scanRequested = false

	/**
	 * Decodes bounds only (no pixels are allocated): index 0 is width and index 1 is height. It
	 * sets the measured size, each bitmap's height and the scan centering.
	 */
	private val maxSize: Array<Int> by lazy {
		val options = BitmapFactory.Options().also {
			it.inJustDecodeBounds = true
		}
		BitmapFactory.decodeResource(resources, R.drawable.ic_home_shield_line, options)
		arrayOf(options.outWidth, options.outHeight)
	}

	private var shieldLineBitmap = loadScaledBitmap(R.drawable.ic_home_shield_line)
	private var shieldBgBitmap = loadScaledBitmap(R.drawable.ic_home_shield_bg)
	/**
	 * At 1.1 times the shield height the scan image overhangs the shield, so the DST_IN mask in
	 * onDraw trims it to the background shape.
	 */
	private var scanBitmap = loadScaledBitmap(R.drawable.home_shield_scaning, scale = 1.1f)

	private val matrix = Matrix()
	private val xfermode: Xfermode =  PorterDuffXfermode(PorterDuff.Mode.DST_IN)

	init {
		paint.style = Paint.Style.FILL

		scanAnimator.interpolator = LinearInterpolator()
		scanAnimator.duration = 1000L
		scanAnimator.repeatCount = ValueAnimator.INFINITE
		// setTranslate centers the scan bitmap on the maxSize box, and preRotate turns it about
		// its own center first. For example, a 200x200 box and a 220x220 scan give tx = ty = -10.
		scanAnimator.addUpdateListener { animation ->
			val tx = (maxSize[0] - scanBitmap.width) / 2f
			val ty = (maxSize[1] - scanBitmap.height) / 2f
			matrix.setTranslate(tx, ty)
			matrix.preRotate(360 * animation.animatedFraction, scanBitmap.width / 2f, scanBitmap.height / 2f)
			postInvalidate()
		}
	}

	/**
	 * Swaps the parent's sizes for maxSize but keeps each mode. getDefaultSize then returns
	 * maxSize for AT_MOST and EXACTLY, and suggestedMinimum for UNSPECIFIED.
	 */
	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		val specModeWidth = View.MeasureSpec.getMode(widthMeasureSpec)
		val specModeHeight = View.MeasureSpec.getMode(heightMeasureSpec)
		val measureSpecWidth = View.MeasureSpec.makeMeasureSpec(maxSize[0], specModeWidth)
		val measureSpecHeight = View.MeasureSpec.makeMeasureSpec(maxSize[1], specModeHeight)
		setMeasuredDimension(View.getDefaultSize(suggestedMinimumWidth, measureSpecWidth),
				View.getDefaultSize(suggestedMinimumHeight, measureSpecHeight))
	}

	/**
	 * Rebuilds all three bitmaps. Their sizes come from maxSize, not from w or h.
	 */
	override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
		super.onSizeChanged(w, h, oldw, oldh)
		shieldLineBitmap = loadScaledBitmap(R.drawable.ic_home_shield_line)
		shieldBgBitmap = loadScaledBitmap(R.drawable.ic_home_shield_bg)
		scanBitmap = loadScaledBitmap(R.drawable.home_shield_scaning, scale = 1.1f)
	}

	/**
	 * Height is maxSize height times scale, and width follows the source ratio. For example, a
	 * 100x50 source with height 300 and scale 1 gives 600x300. BitmapDrawable stretches the source
	 * to fill those bounds.
	 */
	private fun loadScaledBitmap(resid: Int, scale: Float = 1.0f): Bitmap {
		val origin = BitmapFactory.decodeResource(resources, resid)
		val drawable = BitmapDrawable(resources, origin)
		val ratio = origin.width * 1.0f / origin.height
		val height = maxSize[1] * scale
		val bitmap = Bitmap.createBitmap((height * ratio).toInt(), height.toInt(), Bitmap.Config.ARGB_8888)
		val canvas = Canvas(bitmap)
		drawable.setBounds(0, 0, canvas.width, canvas.height)
		drawable.draw(canvas)
		return bitmap
	}

	override fun onDraw(canvas: Canvas?) {
		super.onDraw(canvas)
			canvas?.run {
				saveLayer(0f, 0f, this@ShieldScanView.width.toFloat(), this@ShieldScanView.height.toFloat(), paint, Canvas.ALL_SAVE_FLAG)
				drawBitmap(shieldBgBitmap, 0f, 0f, paint)
				// The inner layer isolates the scan, so DST_IN masks only the scan and not the
				// background already drawn.
				saveLayer(0f, 0f, this@ShieldScanView.width.toFloat(), this@ShieldScanView.height.toFloat(), paint, Canvas.ALL_SAVE_FLAG)
				drawBitmap(scanBitmap, matrix, paint)
				// DST_IN keeps scan pixels only where the background bitmap is opaque, weighted by
				// its alpha.
				paint.xfermode = xfermode
				drawBitmap(shieldBgBitmap, 0f, 0f, paint)
				// Cleared so the outline draws normally and isn't masked too.
				paint.xfermode = null
				drawBitmap(shieldLineBitmap, 0f, 0f, paint)
			}
	}

	/**
	 * The flag survives detaching so that onAttachedToWindow can resume the animation.
	 */
	fun startScanAnimation() {
		scanRequested = true
		scanAnimator.start()
	}

	fun stopScanAnimation() {
		scanRequested = false
		scanAnimator.cancel()
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		// The isStarted check avoids restarting an animator that is already running.
		if (scanRequested && !scanAnimator.isStarted) {
			scanAnimator.start()
		}
	}

	override fun onDetachedFromWindow() {
		// Cancelling stops postInvalidate calls while the view has no window.
		scanAnimator.cancel()
		super.onDetachedFromWindow()
	}

}
