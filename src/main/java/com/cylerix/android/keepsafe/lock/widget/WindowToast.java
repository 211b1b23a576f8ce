package com.cylerix.android.keepsafe.lock.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * A short message for the unlock overlay, which is drawn outside any activity: it uses the
 * application context and replaces a message still showing.
 */
public class WindowToast {
    private final Context context;
    private Toast toast;

    public WindowToast(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void show(String text) {
        if (toast != null) toast.cancel();
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
