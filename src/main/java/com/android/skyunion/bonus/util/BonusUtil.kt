/*
 * Stateless helpers for the bonus screens: count and duration formatting, a JSON type payload, an
 * exchange-list comparison, title bar colouring, and animations. startCoinAnim adds a batch of
 * coin ImageViews to the decor view; each waits a random delay, flies along a curved path, and
 * removes itself when it reaches the end. The onEnd callback is posted a fixed two seconds after
 * the call and does not wait for the coins. createPulseAnimator returns an animator that is not
 * started, so the caller must start it.
 */
package com.android.skyunion.bonus.util

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Path
import android.graphics.PathMeasure
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.android.skyunion.bonus.R
import com.android.skyunion.bonus.data.Exchange
import com.android.skyunion.language.LocalManageUtil
import com.syvitia.common.DisplayUtil
import com.skyunion.android.base.coustom.view.PTitleBarView
import com.skyunion.android.base.utils.statusbar.StatusBarUtil

import org.json.JSONObject

class BonusUtil {

    companion object {
        /**
         * Counts are shown with one decimal place, and String.format uses the default locale, so
         * the decimal separator follows it. For example, 15000 gives 1.5万 in Chinese and 15.0K
         * elsewhere. Negative counts always fall through to the plain number.
         */
        fun formatCount(count: Long):String? {
            // With no selected locale, lang is null and the equals checks below return false, so
            // the non-Chinese branch is used.
            val lang = LocalManageUtil.getSelectedLocale()?.language
            val isChinese =
                ("zh_CN".equals(lang, ignoreCase = true) || "zh".equals(lang, ignoreCase = true))
            val content = if (isChinese){
                when {
                    count >= 10000 && (10000..99999999).contains(count) -> "${String.format("%.1f", count.toDouble()/10000F)}万"
                    // At exactly 100000000 this branch applies and gives 1.0亿.
                    count > 99999999 -> "${String.format("%.1f", count.toDouble()/100000000F)}亿"
                    else -> count.toString()
                }
            }else{
                when {
                    // The lower bound is strict, so 1000 stays "1000" while 1001 becomes "1.0K".
                    count > 1000 && count <= 1000000 -> {
                        "${String.format("%.1f", count.toDouble()/1000F)}K"
                    }
                    count > 1000000 -> {
                        "${String.format("%.1f", count.toDouble()/1000000F)}M"
                    }
                    else -> count.toString()
                }
            }
            return content
        }

        /**
         * Duration is in seconds. Hours appear only when non-zero and are not capped. For example,
         * 125 gives 02:05, 3725 gives 01:02:05, and 360000 gives 100:00:00.
         */
        fun formatDuration(duration:Long):String{
            val builder = StringBuffer()
            val h = duration /3600
            val m = duration %3600 /60
            val s = duration %60
            if (h >0){
                builder.append(String.format("%02d:", h))
            }
            builder.append(String.format("%02d:", m))
            builder.append(String.format("%02d", s))
            val time =  builder.toString()
            builder.setLength(0)
            return time
        }

        fun buildTypeJson(typeValue:String):String{
            // For example, "run_app" becomes {"type":"run_app"}.
            return JSONObject().put("type", typeValue).toString()
        }

        /**
         * Only the first six entries are compared, by amount and point, so lists of 8 and 10 items
         * with matching first six count as the same. Two empty lists are the same, but any null
         * list makes the result false.
         */
        fun isSameExchangeList(oldList: List<Exchange>?, newList: List<Exchange>?):Boolean{
            var isSame = true
            val maxSize = Math.min(6, oldList?.size ?: 0)
            if (maxSize == Math.min(6, newList?.size ?: 0) && oldList != null && newList != null) {
                for (i in 0 until maxSize) {
                    val newExchange = newList.get(i)
                    val oldExchange = oldList.get(i)
                    if (newExchange.amount != oldExchange.amount ||
                        newExchange.point != oldExchange.point
                    ) {
                        isSame = false
                        break
                    }
                }
            }else{
                isSame = false
            }
            return isSame
        }


        /**
         * Resolves bonus_color_bg and hands it to the status bar view, the title bar and
         * StatusBarUtil, then sets a black subtitle and the black back icon.
         */
        fun initTitleBar(
            mStatusBarView: View,
            mPTitleBarView: PTitleBarView,
            context: Activity
        ) {
            mStatusBarView.setBackgroundColor(
                context.resources.getColor(
                    R.color.bonus_color_bg
                )
            )
            mPTitleBarView.setBackgroundColorResource(
                context.resources.getColor(
                    R.color.bonus_color_bg
                )
            )
            mPTitleBarView.setSubTitleColor(
                ContextCompat.getColor(
                    context,
                    R.color.black
                )
            )
            mPTitleBarView.setPageLeftBackDrawable(
                context,
                R.drawable.bonus_ic_back_black
            )
            StatusBarUtil.setColor(
                context,
                context.resources.getColor(R.color.bonus_color_bg)
            )
        }

        fun startCoinAnim(count:Int, fromX:Int, fromY:Int, toX:Int, toY:Int, decor:View, onEnd:(() ->Unit)?){
            // The magnitude is capped at 100 and the loop bound is inclusive, so 0 launches 1
            // coin, 5 launches 6, and 500 launches 101.
            val anim = Math.min(Math.abs(count), 100)
            for (index in 0..anim){
                launchOneCoin(fromX, fromY, toX, toY, decor)
            }
            if (onEnd != null) {
                decor.postDelayed({onEnd()}, 2000L)
            }
        }

        private fun randomSign():Int = if (Math.random() > 0.5) 1 else -1

        /**
         * The same random offset, up to 10dp either way in each axis, is applied to both the start
         * and end points, so each coin's path is shifted as a whole.
         */
        private fun launchOneCoin(startX:Int, startY:Int, endX:Int, endY:Int, decor:View){
            val startRadiusX = randomSign() * (Math.random()* DisplayUtil.dp2px(10F)).toInt()
            val startRadiusY = randomSign() * (Math.random()* DisplayUtil.dp2px(10F)).toInt()
            val endRadiusX = endX + startRadiusX
            val endRadiusY = endY + startRadiusY
            val mCoinView = ImageView(decor.context)
            mCoinView.setImageResource(R.mipmap.bonus_icon_coin)
            val size = DisplayUtil.dp2px(22F)
            mCoinView.maxWidth = size
            mCoinView.maxHeight = size
            mCoinView.minimumWidth = size
            mCoinView.minimumHeight = size
            (decor as? ViewGroup)?.addView(mCoinView)
            val x1: Float = (startX+startRadiusX).toFloat()
            val y1: Float = (startY+startRadiusY).toFloat()
            val x2: Float = endRadiusX.toFloat()
            val y2: Float = endRadiusY.toFloat()
            val path = Path().apply {
                moveTo(x1, y1)
                // The control point sits at the horizontal midpoint at the start's height, so the
                // coin leaves horizontally and bends toward the target. For example, going from
                // (0,0) to (100,200) puts the control point at (50,0).
                quadTo(((x1 + x2) / 2), y1, x2, y2)
            }
            val pathMeasure = PathMeasure(path, false)
            val mTmpPosit = FloatArray(2)
            // The animated value is a distance along the path, and getPosTan turns it into an x,y
            // position on each frame.
            val valueAnimator = ValueAnimator.ofFloat(0F, pathMeasure.length)
            valueAnimator.apply {
                duration = 1000L
                interpolator = AccelerateInterpolator()
                addUpdateListener {
                    val value = it.animatedValue as Float
                    pathMeasure.getPosTan(value, mTmpPosit, null)
                    // Positions are applied as translation, which offsets the coin from where it
                    // is laid out inside its parent.
                    mCoinView.translationX = mTmpPosit[0]
                    mCoinView.translationY = mTmpPosit[1]
                    // Once the value reaches the full path length, the coin detaches itself, so no
                    // coin views remain after the animations finish.
                    if (value >= pathMeasure.length){
                        (mCoinView.parent as? ViewGroup)?.removeView(mCoinView)
                    }
                }
            }

            // A random start delay of up to 1200 ms staggers the coins rather than launching them
            // all at once.
            decor.postDelayed({valueAnimator.start()}, (Math.random() * 1200L).toLong())
        }

        /**
         * Returns null for a null view. The scale rises from 1 to 1.3 by fraction 0.1, holds until
         * 0.9, and returns to 1 at the end; with 1000 ms that is roughly a 100 ms grow, an 800 ms
         * hold and a 100 ms shrink.
         */
        fun createPulseAnimator(targetView: View?, duration: Long): ObjectAnimator? {
            if (targetView == null) return null

            val pvhsX = PropertyValuesHolder.ofKeyframe(
                View.SCALE_X,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.1f, 1.3f),
                Keyframe.ofFloat(.2f, 1.3f),
                Keyframe.ofFloat(.3f, 1.3f),
                Keyframe.ofFloat(.4f, 1.3f),
                Keyframe.ofFloat(.5f, 1.3f),
                Keyframe.ofFloat(.6f, 1.3f),
                Keyframe.ofFloat(.7f, 1.3f),
                Keyframe.ofFloat(.8f, 1.3f),
                Keyframe.ofFloat(.9f, 1.3f),
                Keyframe.ofFloat(1f, 1f)
            )

            val pvhsY = PropertyValuesHolder.ofKeyframe(
                View.SCALE_Y,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.1f, 1.3f),
                Keyframe.ofFloat(.2f, 1.3f),
                Keyframe.ofFloat(.3f, 1.3f),
                Keyframe.ofFloat(.4f, 1.3f),
                Keyframe.ofFloat(.5f, 1.3f),
                Keyframe.ofFloat(.6f, 1.3f),
                Keyframe.ofFloat(.7f, 1.3f),
                Keyframe.ofFloat(.8f, 1.3f),
                Keyframe.ofFloat(.9f, 1.3f),
                Keyframe.ofFloat(1f, 1f)
            )

            // Both axes use the same keyframes, so the view scales uniformly about its pivot.
            return ObjectAnimator.ofPropertyValuesHolder(targetView, pvhsX, pvhsY).setDuration(duration)
        }
    }
}
