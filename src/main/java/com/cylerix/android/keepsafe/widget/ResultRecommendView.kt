/*
 * Shows a vertical stack of recommendation cards that fade in and report show and click events.
 * populate resets the view, then asks FeatureCardView.createCardView for an optional ignore card
 * and up to four more cards, passing the growing modes list each time. A card that comes back null
 * is skipped. Running animators are tracked so that repopulating or detaching from the window
 * cancels them.
 */
package com.cylerix.android.keepsafe.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.cylerix.android.keepsafe.statistics.UpEventUtil
import com.skyunion.android.base.utils.ConvertUtils

class ResultRecommendView(context: Context, attrs: AttributeSet): LinearLayout(context, attrs) {
    enum class PageFrom {
        TRASH_CLEAN,
        ACCELERATE,
        BATTERY,
        CPU,
        APP_SPECIAL_CLEAN,
        SECURITY,
        SECURITY_IGNORE,
        INFORMATION_PROTECTION
    }
    private val animators = ArrayList<Animator>()
    /**
     * Modes already in use: the optional seed value plus the mode of each added card other than
     * 20.
     */
    private val modes = ArrayList<Int>()

    init {
        orientation = VERTICAL
        setPadding(getPaddingLeft(),getPaddingTop(),getPaddingRight(),ConvertUtils.dp2px(48F))
    }

    @JvmOverloads
    fun populate(pageFrom: PageFrom, integer: Int?, flag: Boolean, withIgnore: Boolean = false) {
        cancelAnimators()
        removeAllViews()
        modes.clear()
        integer?.let {
            modes.add(it)
        }
        // The ignore card is reported under SECURITY_IGNORE, which sends no event.
        if (withIgnore) {
            // mode 20 is added only while the ignore card is created
            modes.add(20)
            addFeatureView(PageFrom.SECURITY_IGNORE)
            modes.remove(20)
        }

        val count = 4

        for(i in 0 until count) {
            addFeatureView(pageFrom)
        }
    }

    /**
     * Counts modes, not child views, so the seed value is included: a seed of 5 plus three added
     * cards gives 4.
     */
    val count:Int
    get() = modes.size

    private fun addFeatureView(from:PageFrom) {
        FeatureCardView.createCardView(context, modes)?.apply {
            // Recording the mode here puts it in the list that the next createCardView call
            // receives.
            if (this.mode != 20) {
                modes.add(this.mode)
            }
            alpha = 0F
            btnClickListener = {
                reportClick(from)
                true
            }
            try {
                ObjectAnimator.ofFloat(this, View.ALPHA, 0F, 1F)
                    .apply {
                        duration = 500
                    }
                    .let { animator->
                        animator.start()
                        animators.add(animator)
                        reportShow(from)
                        this@ResultRecommendView.addView(this)
                        println("~~~${this.mode}")
                    }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Cancels the fade-ins before detaching, so no animator keeps changing a removed view.
     */
    override fun onDetachedFromWindow() {
        cancelAnimators()
        super.onDetachedFromWindow()
    }

    private fun cancelAnimators() {
        animators.forEach {
            it.cancel()
        }
        animators.clear()
    }

    private fun reportShow(from:PageFrom) {
        // Only SECURITY and TRASH_CLEAN map to an event name; any other source yields null and
        // sends nothing.
        when (from) {
            PageFrom.SECURITY->"Safety_Overpage_Recommend_Show"
            PageFrom.TRASH_CLEAN->"Clean_Overpage_Recommend_Show"
            else->null
        }?.let {
            UpEventUtil.reportEvent(it)
        }
    }
    private fun reportClick(from:PageFrom) {
        when (from) {
            PageFrom.SECURITY->"Safety_Overpage_Recommend_Click"
            PageFrom.TRASH_CLEAN->"Clean_Overpage_Recommend_Click"
            else->null
        }?.let {
            UpEventUtil.reportEvent(it)
        }
    }
}
