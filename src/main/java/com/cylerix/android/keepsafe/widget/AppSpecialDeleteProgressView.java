package com.cylerix.android.keepsafe.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A rounded horizontal bar showing how much of a delete run is done (0 to 100). */
public class AppSpecialDeleteProgressView extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float progress;

    public AppSpecialDeleteProgressView(Context context) {
        this(context, null);
    }

    public AppSpecialDeleteProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setColor(Color.parseColor("#E5E9F2"));
        bar.setColor(Color.parseColor("#2F6BFF"));
    }

    /** Percent done, 0 to 100. */
    public void setProgressNum(float percent) {
        progress = Math.max(0f, Math.min(100f, percent));
        invalidate();
    }

    public float getProgressNum() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, track);
        rect.set(0, 0, getWidth() * progress / 100f, getHeight());
        canvas.drawRoundRect(rect, radius, radius, bar);
    }
}
