package com.cylerix.android.keepsafe.widget;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.cylerix.android.keepsafe.R;
import com.skyunion.android.base.BaseFloatView;

/**
 * The desktop floating ball: a small draggable overlay that shows the memory in use (percent),
 * refreshed every 2 s while started; a tap opens the boost panel ({@link FloatingBallDialogView}).
 */
public class FloatingBallView extends BaseFloatView {
    static final long REFRESH_MS = 2000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FloatingBallDialogView panel;
    private TextView tvMemory;
    private boolean started;
    private float downX, downY;
    private int startX, startY;
    private boolean dragged;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            updateMemory();
            if (started) handler.postDelayed(this, REFRESH_MS);
        }
    };

    public FloatingBallView(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.gravity = Gravity.TOP | Gravity.START;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.x = 0;
        windowParams.y = getResources().getDisplayMetrics().heightPixels / 3;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.float_ball_view;
    }

    @Override
    public void initView() {
        tvMemory = findViewById(R.id.tv_memory);
    }

    @Override
    public void loadData() {
        start();
    }

    /** Memory in use, in percent of the total (0 when the system reports no total). */
    public static int getMemoryUsedPercent(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        if (info.totalMem <= 0) return 0;
        return (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
    }

    public void updateMemory() {
        if (tvMemory != null) tvMemory.setText(getMemoryUsedPercent(getContext()) + "%");
    }

    /** Shows the ball and refreshes the memory figure. */
    public void start() {
        setVisibility(View.VISIBLE);
        if (!started) {
            started = true;
            handler.post(refresh);
        }
    }

    /** Hides the ball (e.g. outside the home screen when "only desk" is on) and stops refreshing. */
    public void stop() {
        started = false;
        handler.removeCallbacks(refresh);
        setVisibility(View.GONE);
    }

    /** Removes the ball's window and its panel. */
    public void clear() {
        if (panel != null) panel.clear();
        dismiss();
    }

    @Override
    public void dismiss() {
        started = false;
        handler.removeCallbacks(refresh);
        super.dismiss();
    }

    public FloatingBallDialogView getPanel() {
        return panel;
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = windowParams.x;
                startY = windowParams.y;
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (dragged || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                    dragged = true;
                    windowParams.x = startX + (int) dx;
                    windowParams.y = startY + (int) dy;
                    if (isShowing()) windowManager.updateViewLayout(this, windowParams);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged) performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        openPanel();
        return true;
    }

    /** Opens the boost panel over the screen. */
    public void openPanel() {
        if (panel == null) {
            panel = new FloatingBallDialogView(getContext());
            panel.setBall(this);
        }
        panel.show();
    }
}
