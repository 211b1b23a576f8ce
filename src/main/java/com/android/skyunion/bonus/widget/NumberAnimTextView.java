package com.android.skyunion.bonus.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** A text view that counts a number up (or down) from one value to another over a set duration. */
public class NumberAnimTextView extends AppCompatTextView {
    private long duration = 1000;
    private ValueAnimator animator;

    public NumberAnimTextView(Context context) {
        super(context);
    }

    public NumberAnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** Shows from, then counts to "to"; text that is not a number is shown as it is. */
    public void setNumberString(String from, String to) {
        if (animator != null) animator.cancel();
        final BigDecimal start, end;
        try {
            start = new BigDecimal(from.trim());
            end = new BigDecimal(to.trim());
        } catch (RuntimeException e) {
            setText(to);
            return;
        }
        final int scale = Math.max(start.scale(), end.scale());
        setText(start.setScale(scale, RoundingMode.DOWN).toPlainString());
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> {
            BigDecimal value = start.add(end.subtract(start).multiply(BigDecimal.valueOf((float) a.getAnimatedValue())));
            setText(value.setScale(scale, RoundingMode.DOWN).toPlainString());
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator a) {
                setText(end.toPlainString());
            }
        });
        animator.start();
    }
}
