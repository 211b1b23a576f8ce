/*
 * Inflates layout_native_banner_ad into this FrameLayout when created; attrs may be null, so code
 * can also build it.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.ikeepapps.android.novasecurity.R

class CommonNativeBannerAdView(context: Context, attrs: AttributeSet? = null, ) : FrameLayout(context,attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_native_banner_ad, this)
    }
}
