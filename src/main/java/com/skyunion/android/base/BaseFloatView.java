package com.skyunion.android.base;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A view shown over other apps in its own window. The layout {@link #getLayoutResourceId()} is
 * inflated at construction; subclasses adjust {@link #windowParams} before {@link #show()}, which
 * runs initView once, adds the window and then calls loadData. Back closes it unless
 * {@link #onBackPressed()} says otherwise.
 */
public abstract class BaseFloatView extends FrameLayout {
    private static final String TAG = "BaseFloatView";

    protected final WindowManager windowManager;
    protected WindowManager.LayoutParams windowParams;
    private boolean viewInitialized;
    private boolean showing;

    public BaseFloatView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowParams = new WindowManager.LayoutParams();
        windowParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        windowParams.gravity = Gravity.CENTER;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        int layoutId = getLayoutResourceId();
        if (layoutId != 0) {
            LayoutInflater.from(context).inflate(layoutId, this, true);
        }
    }

    /** Layout of the view; 0 for none. */
    public abstract int getLayoutResourceId();

    /** Finds the views; runs once, on the first show. */
    public void initView() {
    }

    /** Fills the views; runs on every show. */
    public void loadData() {
    }

    public boolean isShowing() {
        return showing;
    }

    /** Adds the view's window; needs the overlay permission on Android 6 and later. */
    public void show() {
        if (showing) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getContext())) {
            Log.w(TAG, "no overlay permission, " + getClass().getSimpleName() + " not shown");
            return;
        }
        if (!viewInitialized) {
            viewInitialized = true;
            initView();
        }
        try {
            windowManager.addView(this, windowParams);
            showing = true;
            loadData();
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot show " + getClass().getSimpleName(), e);
        }
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        try {
            windowManager.removeViewImmediate(this);
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot remove " + getClass().getSimpleName(), e);
        }
    }

    /** Back key while shown: closes the view. */
    public void onBackPressed() {
        dismiss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
