/*
 * Shows an empty state: a text view with a message and a picture above it, both taken from the
 * EmptyView XML attributes or set later through setPicAndTxt.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.ikeepapps.android.novasecurity.R
import com.skyunion.android.base.utils.CommonUtil
import kotlinx.android.synthetic.main.view_empty.view.*

class EmptyView(context: Context?, private val attrs: AttributeSet? = null) :
    RelativeLayout(context, attrs) {

    private var picResId: Int? = null
    private var textResId: Int? = null

    init {
        initAttrs()
    }

    private fun initAttrs() {
        LayoutInflater.from(context).inflate(R.layout.view_empty, this)
        val typedArray =
            context.obtainStyledAttributes(attrs, com.cylerix.android.keepsafe.R.styleable.EmptyView)

        typedArray?.apply {
            // Visits only the attributes actually present, using the first and second EmptyView
            // styleable entries for picture and text. The defaults apply only when a present
            // attribute is not a resource.
            for (i in 0 until indexCount) {
                val index = getIndex(i)
                if (index == 0) {
                    picResId = getResourceId(index, R.drawable.blankpage_3)
                } else if (index == 1) {
                    textResId =
                        getResourceId(index, com.android.skyunion.bonus.R.string.DataMonitoring_NoneContent)
                }
            }
            recycle()
        }
        // The content is set only when both attributes were given. If either is missing, the
        // inflated layout keeps its own content.
        picResId?.let { pic ->
            textResId?.let { txt ->
                setPicAndTxt(pic, txt)
            }
        }
    }

    fun setPicAndTxt(picRes: Int, textRes: Int) {
        // The picture goes in the top compound drawable slot, so it sits above the message.
        tv_content?.setText(textRes)
        tv_content?.setCompoundDrawablesWithIntrinsicBounds(null, CommonUtil.getDrawable(context, picRes), null, null)
    }
}
