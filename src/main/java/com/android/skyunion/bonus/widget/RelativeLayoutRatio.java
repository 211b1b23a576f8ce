/*
 * A RelativeLayout whose height follows from the width its parent gives it. The height is that
 * width divided by a width-to-height ratio, plus an extra height. Children are then laid out
 * inside that exact height, because the computed value is handed to RelativeLayout as an EXACTLY
 * spec.
 */
package com.android.skyunion.bonus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.android.skyunion.bonus.R;

/**
 * desc ：高度按宽度与宽高比计算的 RelativeLayout
 */

public class RelativeLayoutRatio extends RelativeLayout {
	private float ratio = 1;
	private float extraHeight = 0;

    public RelativeLayoutRatio(Context context) {
    	this(context, null);
    }
    
    public RelativeLayoutRatio(Context context, @Nullable AttributeSet attrs) {
    	this(context, attrs, 0);
    }
    
    public RelativeLayoutRatio(Context context, @Nullable AttributeSet attrs, int defStyleAttr){
    	super(context, attrs, defStyleAttr);

		///获取属性对象
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RelativeLayoutRatio, defStyleAttr, R.style.DefaultSkyUnionRatioView);
		//获取属性信息
		ratio = array.getFloat(R.styleable.ImageViewRatio_skWhRatio,1.0f);
		// A ratio of 0.2 or less falls back to 1, so the height never exceeds five times the width
		// plus the extra.
		if (ratio <= 0.2f) {
			ratio = 1.0f;
		}
		extraHeight = array.getDimension(R.styleable.ImageViewRatio_skExtraHeight, 0);
		array.recycle();
    }


	/**
	 * Only the width spec's size is used, not its mode. A 720 px width with ratio 1.5 and no extra
	 * yields a 480 px exact height spec. An UNSPECIFIED width of size 0 leaves just the extra
	 * height.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度 = 宽度 / 宽高比 + 额外高度
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) / ratio) + (int) extraHeight, MeasureSpec.EXACTLY));
	}
}
