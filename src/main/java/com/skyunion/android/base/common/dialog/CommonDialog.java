package com.skyunion.android.base.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Confirm dialog: a message and one or two buttons. The view is built in code, so the dialog
 * needs no layout of its own.
 */
public class CommonDialog extends DialogFragment {

    public interface ConfirmListener {
        void call(View v);
    }

    public interface CancleListener {
        void call(View v);
    }

    private String content;
    private String confirmText;
    private String cancelText;
    private ConfirmListener confirmListener;
    private CancleListener cancelListener;
    private boolean showing;

    /** For the framework when it restores fragments; such a dialog closes itself. */
    public CommonDialog() {
    }

    public CommonDialog(String content, ConfirmListener confirmListener) {
        this(content, null, null, confirmListener, null, true);
    }

    /** One button; {@code cancelable} says whether back/outside touches close it. */
    public CommonDialog(String content, String confirm, ConfirmListener confirmListener, boolean cancelable) {
        this(content, confirm, null, confirmListener, null, cancelable);
    }

    public CommonDialog(String content, String confirm, String cancel, ConfirmListener confirmListener) {
        this(content, confirm, cancel, confirmListener, null, true);
    }

    public CommonDialog(String content, String confirm, String cancel, ConfirmListener confirmListener,
                        CancleListener cancelListener) {
        this(content, confirm, cancel, confirmListener, cancelListener, true);
    }

    public CommonDialog(String content, String confirm, String cancel, ConfirmListener confirmListener,
                        CancleListener cancelListener, boolean cancelable) {
        this.content = content;
        this.confirmText = confirm;
        this.cancelText = cancel;
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        setCancelable(cancelable);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (content == null && confirmListener == null) {
            // restored by the framework without its texts and listeners
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Context ctx = inflater.getContext();
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(ctx, 20);
        root.setPadding(pad, pad, pad, dp(ctx, 8));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(ctx, 8));
        root.setBackground(bg);

        TextView message = new TextView(ctx);
        message.setText(content);
        message.setTextColor(0xFF333333);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        root.addView(message, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(ctx);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        blp.topMargin = dp(ctx, 16);
        root.addView(buttons, blp);

        if (cancelText != null || cancelListener != null) {
            TextView cancel = button(ctx, cancelText != null ? cancelText : ctx.getString(android.R.string.cancel), 0xFF888888);
            cancel.setOnClickListener(v -> {
                dismissAllowingStateLoss();
                if (cancelListener != null) cancelListener.call(v);
            });
            buttons.addView(cancel);
        }
        TextView confirm = button(ctx, confirmText != null ? confirmText : ctx.getString(android.R.string.ok), 0xFF1E88E5);
        confirm.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (confirmListener != null) confirmListener.call(v);
        });
        buttons.addView(confirm);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85f);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static TextView button(Context ctx, String text, int color) {
        TextView b = new TextView(ctx);
        b.setText(text);
        b.setTextColor(color);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        b.setGravity(Gravity.CENTER);
        int p = dp(ctx, 12);
        b.setPadding(p, p, p, p);
        b.setClickable(true);
        return b;
    }

    private static int dp(Context ctx, float dp) {
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        if (manager.isStateSaved()) return;
        showing = true;
        super.show(manager, tag);
    }

    /** Shows the dialog unless it is already on screen. */
    public void showDialog(FragmentManager manager, String tag) {
        if (showing || isAdded()) return;
        show(manager, tag);
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        showing = false;
        super.onDismiss(dialog);
    }
}
