package com.skyunion.android.base.coustom.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.annotation.StringRes;

/** Ready-made dialogs. */
public class DialogUtils {

    /** One-button message dialog; the button runs the listener. */
    public static Dialog createTipDialog(Activity activity, String message, @StringRes int buttonRes,
                                         DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(buttonRes, listener)
                .create();
    }
}
