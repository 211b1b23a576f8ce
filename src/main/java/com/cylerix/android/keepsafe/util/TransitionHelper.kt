/*
 * Helpers for activity scene transitions and for a gradient colour that is shared across the app.
 * The companion holds a mutable start colour resource id set by setStartColor.
 * evaluateGradientColor uses that id to choose a three-stop or four-stop interpolation, or a fixed
 * colour for any other id. Because this state lives in the companion, it applies to the whole
 * process and lasts until it is set again.
 */
package com.cylerix.android.keepsafe.util

import android.animation.ArgbEvaluator
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.transition.Transition
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import com.cylerix.android.battery.R
import com.skyunion.android.base.BaseApp

/**
 * Transition helper
 *
 */
class TransitionHelper {

    companion object {

        /**
         * Holds a colour resource id, not a resolved colour; getResolvedStartColor turns it into a
         * colour value.
         */
        private var gradientStartColor: Int = R.color.c3

        /**
         * Only the ancestors are changed, not the view itself: the walk marks each ViewGroup
         * parent and stops at the first parent that is not one. Below API 21 it does nothing.
         */
        fun setTransitionGroupRecursive(view: View?, enabled: Boolean) {
            if (view == null) {
                return
            }
            if (Build.VERSION.SDK_INT >= 21) {
                val parent = view.parent
                if (parent is ViewGroup) {
                    parent.isTransitionGroup = enabled
                    setTransitionGroupRecursive(parent, enabled)
                }
            }
        }

        /**
         * A null activity gives a null bundle, which startActivity treats as no options.
         */
        fun makeSharedElementBundle(activity: Activity?, vararg sharedElements: Pair<View, String>): Bundle? {
            activity?.let {
                return ActivityOptionsCompat.makeSceneTransitionAnimation(it, *sharedElements).toBundle()
            }
            return null
        }

        /**
         * Start activity by class.
         *
         * @param clazz    The class
         * @param activity activity
         */
        fun startActivityByClass(clazz: Class<*>, activity: Activity?) {
            // Any failure, such as an activity missing from the manifest, is swallowed, so the
            // activity silently does not start.
            try {
                val intent = Intent(activity, clazz)
                startActivityWithTransition(intent, activity)
            } catch (ignored: Exception) {
            }

        }

        fun startActivityWithTransition(intent: Intent, activity: Activity?, vararg sharedElements: Pair<View, String>) {
            try {
                activity?.startActivity(intent, makeSharedElementBundle(activity, *sharedElements))
            } catch (ignored: Exception) {
            }
        }

        fun setActivityTransition(activity: Activity?, transition: Transition) {
            try {
                val window = activity?.window
                // Exit and reenter share one transition; below API 21 nothing is set.
                if (window != null && Build.VERSION.SDK_INT >= 21) {
                    window.exitTransition = transition
                    window.reenterTransition = transition
                }
            } catch (ignored: Exception) {
            }
        }

        fun getStartColor(): Int {
            return gradientStartColor
        }

        fun setStartColor(color: Int) {
            this.gradientStartColor = color
        }

        fun getResolvedStartColor(): Int {
            return ContextCompat.getColor(BaseApp.getInstance().getContext(), getStartColor())
        }

        private val COLOR_RED = Color.parseColor("#f96758")
        fun getColorRed(): Int = COLOR_RED
        private val COLOR_ORANGE = Color.parseColor("#fba60e")
        private val COLOR_GREEN = Color.parseColor("#08d888")
        private val COLOR_BLUE = Color.parseColor("#4671f4")

        // 四段色（RED → ORANGE → GREEN → BLUE）
        private fun interpolateFourColors(
            evaluator: ArgbEvaluator,
            fraction: Float
        ): Int = when {
            // Bands are [0, 0.33) red to orange, [0.33, 0.66) orange to green, and the rest green
            // to blue; for example 0.5 maps to about 0.52 of the way from orange to green.
            fraction < 0.33 -> evaluator.evaluate(fraction / 0.33f, COLOR_RED, COLOR_ORANGE) as Int
            fraction < 0.66 -> evaluator.evaluate((fraction - 0.33f) / 0.33f, COLOR_ORANGE, COLOR_GREEN) as Int

            else -> evaluator.evaluate((fraction - 0.66f) / 0.33f, COLOR_GREEN, COLOR_BLUE) as Int
        }

        // 三段色（ORANGE → GREEN → BLUE）
        private fun interpolateThreeColors(
            evaluator: ArgbEvaluator,
            fraction: Float
        ): Int = when {
            // For example 0.25 maps halfway between orange and green.
            fraction < 0.5 -> evaluator.evaluate(fraction / 0.5f, COLOR_ORANGE, COLOR_GREEN) as Int

            else -> evaluator.evaluate((fraction - 0.5f) / 0.5f, COLOR_GREEN, COLOR_BLUE) as Int
        }


        fun evaluateGradientColor(
            argbEvaluator: ArgbEvaluator,
            fraction: Float
        ): Int {
            val startColor = getStartColor()
            // The match is on the stored resource id. The default c3, or any id other than the two
            // listed, returns the fixed c3 colour whatever the fraction.
            return when (startColor) {
                R.color.gradient_yellow_start // 过热三段色
                -> interpolateThreeColors(argbEvaluator, fraction)

                com.ikeepapps.android.novasecurity.R.color.home_gradient_red_end // 四段色
                -> interpolateFourColors(argbEvaluator, fraction)

                else
                -> ContextCompat.getColor(BaseApp.getInstance().getContext(), R.color.c3)
            }
        }
    }
}
