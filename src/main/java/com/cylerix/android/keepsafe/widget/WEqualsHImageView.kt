/*
 * ImageView that measures itself square by passing the width spec as the height spec as well.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * 功能：ImageView的width与height始终相等
 */
class WEqualsHImageView : ImageView {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    /**
     * The given height spec is ignored, so the height follows the width even when the layout
     * constrains height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // width与height始终相等
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
