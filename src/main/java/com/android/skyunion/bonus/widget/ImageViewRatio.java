/*
 * An ImageView whose width is always the full screen width, whatever its layout parameters say.
 * Its height is that width divided by a width-to-height ratio, plus an optional extra height. Both
 * values come from the ImageViewRatio styleable attributes, with DefaultSkyUnionRatioView as the
 * default style.
 */
package com.android.skyunion.bonus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.android.skyunion.bonus.R;
import com.blankj.utilcode.util.ScreenUtils;

/**
 * desc ：宽度取屏幕宽度，高度按宽高比计算的 ImageView
 */

public class ImageViewRatio extends AppCompatImageView {
	private float ratio = 1;
	private float extraHeight = 0;

    public ImageViewRatio(Context context) {
    	this(context, null);
    }
    
    public ImageViewRatio(Context context, @Nullable AttributeSet attrs) {
    	this(context, attrs, 0);
    }
    
    public ImageViewRatio(Context context, @Nullable AttributeSet attrs, int defStyleAttr){
    	super(context, attrs, defStyleAttr);

		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ImageViewRatio, defStyleAttr, R.style.DefaultSkyUnionRatioView);
		ratio = array.getFloat(R.styleable.ImageViewRatio_skWhRatio,1.0f);
		// Any ratio of 0.2 or less, including zero and negatives, falls back to 1. This stops the
		// height from growing past five times the width or the division going non-positive.
		if (ratio <= 0.2f) {
			ratio = 1.0f;
		}
		extraHeight = array.getDimension(R.styleable.ImageViewRatio_skExtraHeight, 0);
		// TypedArray instances are pooled, so the array is released once both values have been
		// read.
		array.recycle();
    }
    
    
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The incoming measure specs are ignored. With a 1080 px screen, ratio 2 and extraHeight
		// 24, the view measures 1080 by 540 + 24 = 564.
		int width = ScreenUtils.getScreenWidth();
		int height = (int) (width / ratio);
		setMeasuredDimension(width, height + (int)extraHeight);
	}
}
