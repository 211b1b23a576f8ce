/*
 * Provides a button that disables itself for sixty seconds after startCountDown, shows the
 * remaining whole seconds, and then re-enables itself. Both backgrounds are read from the
 * CountDownButton styleable at construction. The normal one is applied at once and the disabled
 * one during the countdown.
 */
package com.cylerix.android.keepsafe.lock.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.cylerix.android.keepsafe.R;

public class CountDownButton extends AppCompatButton {

    private Drawable normalBackground;
    private Drawable disabledBackground;

    public CountDownButton(Context context) {
        this(context, null);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by position: index 1 becomes the normal background and index 0 the
        // disabled one. Either is null when the XML does not set it.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CountDownButton);
        normalBackground = typedArray.getDrawable(1);
        disabledBackground = typedArray.getDrawable(0);
        typedArray.recycle();
        setBackgroundDrawable(normalBackground);
    }

    public void startCountDown() {
        setEnabled(false);
        setBackgroundDrawable(disabledBackground);

        // Counts down 60 000 ms in 1 000 ms ticks; each call starts a separate timer.
        new CountDownTimer(60000, 1000) {
            @SuppressLint("StringFormatMatches")
            @Override
            public void onTick(long millisUntilFinished) {
                // The division truncates, so 59 400 ms remaining shows 59.
                CountDownButton.this.setText(getContext().getString(com.android.skyunion.bonus.R.string.send_code_again_countdown, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Restores the text, the enabled state and the normal background together.
                CountDownButton.this.setText(com.android.skyunion.bonus.R.string.send_code_again);
                CountDownButton.this.setEnabled(true);
                setBackgroundDrawable(normalBackground);

            }
        }.start();
    }
}
