// Stand-in for SimpleRatingBar's BaseRatingBar (com.willy.ratingbar), which no registry here serves:
// a row of five stars; touching or dragging along it sets the rating in whole stars.
package com.willy.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BaseRatingBar extends View {
    private static final int NUM_STARS = 5;

    private final Paint filled = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint empty = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float rating;

    public BaseRatingBar(Context context) {
        this(context, null);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        filled.setColor(Color.rgb(0xFF, 0xB3, 0x00));
        filled.setStyle(Paint.Style.FILL);
        empty.setColor(Color.rgb(0xBD, 0xBD, 0xBD));
        empty.setStyle(Paint.Style.FILL);
        setClickable(true);
    }

    /** The rating, 0 to 5 whole stars. */
    public float getRating() {
        return rating;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int starSize = Math.round(36 * getResources().getDisplayMetrics().density);
        int width = resolveSize(starSize * NUM_STARS + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(starSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float cell = starCell();
            if (cell > 0) {
                float x = event.getX() - starsLeft();
                float value = (float) Math.ceil(x / cell);
                value = Math.max(0f, Math.min(NUM_STARS, value));
                if (value != rating) {
                    rating = value;
                    invalidate();
                }
            }
            if (action == MotionEvent.ACTION_UP) {
                performClick();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private float starCell() {
        float available = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min(available / NUM_STARS, height);
    }

    private float starsLeft() {
        float available = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + (available - starCell() * NUM_STARS) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = starCell();
        if (cell <= 0) {
            return;
        }
        float left = starsLeft();
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - cell) / 2f;
        for (int i = 0; i < NUM_STARS; i++) {
            buildStar(left + i * cell + cell / 2f, top + cell / 2f, cell * 0.45f);
            canvas.drawPath(star, i < rating ? filled : empty);
        }
    }

    private void buildStar(float cx, float cy, float outer) {
        float inner = outer * 0.4f;
        star.reset();
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 2 + i * Math.PI / 5;
            float r = i % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy - (float) (r * Math.sin(angle));
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
