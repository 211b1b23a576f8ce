/*
 * Inflates layout_native_ad into this FrameLayout on creation, so the view only holds that layout.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.ikeepapps.android.novasecurity.R

class CommonNativeAdView(context: Context,attributeSet: AttributeSet) : FrameLayout(context,attributeSet) {
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_native_ad,this)
    }
}
