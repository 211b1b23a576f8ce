package com.skyunion.android.base;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/** Colour and bar metrics of the window. */
public class ViewColor {

    /** Height of the system status bar in pixels (24dp when the system gives none). */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            int h = res.getDimensionPixelSize(id);
            if (h > 0) {
                return h;
            }
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, res.getDisplayMetrics());
    }
}
