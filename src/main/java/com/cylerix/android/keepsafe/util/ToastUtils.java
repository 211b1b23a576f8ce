package com.cylerix.android.keepsafe.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.blankj.utilcode.util.Utils;

/**
 * Short toasts from anywhere: posted to the main thread, and a new toast replaces the one still on
 * screen so that quick repeats do not queue up.
 */
public final class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast current;

    private ToastUtils() {
    }

    public static void showToast(@StringRes int resId) {
        Context context = Utils.getApp();
        showToast(context.getString(resId));
    }

    /** An empty or null text shows nothing. */
    public static void showToast(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            doShow(text);
        } else {
            MAIN.post(() -> doShow(text));
        }
    }

    private static void doShow(CharSequence text) {
        if (current != null) {
            current.cancel();
        }
        current = Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT);
        current.show();
    }
}
