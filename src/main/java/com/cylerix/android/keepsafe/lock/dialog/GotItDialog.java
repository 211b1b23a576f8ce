/*
 * Shows a one-button notice whose text depends on the boolean argument type_unlock_way, picking
 * the pattern or PIN variant of the fingerprint-unlock-failed message. Pressing the button calls
 * the optional listener and then dismisses the dialog.
 */
package com.cylerix.android.keepsafe.lock.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.skyunion.bonus.R;
import com.cylerix.android.keepsafe.ui.base.BaseDialog;

public class GotItDialog extends BaseDialog {

    @BindView(com.ikeepapps.android.novasecurity.R.id.tv_content)
    TextView content;
    private boolean patternUnlock;
    private OnBtnClickListener listener;

    public void setListener(OnBtnClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return com.ikeepapps.android.novasecurity.R.layout.dialog_common_got_it;
    }

    @Override
    protected void bindViews(View view) {
        // A missing type_unlock_way argument counts as false, which selects the PIN text.
        patternUnlock = getArguments().getBoolean("type_unlock_way",false);
    }

    @Override
    protected void initViews() {
        // The argument is read here: initViews runs before bindViews.
        if (patternUnlock = getArguments().getBoolean("type_unlock_way",false)){
            content.setText(R.string.tip_fingerprint_unlock_failed_pattern);
        } else {
            content.setText(R.string.tip_fingerprint_unlock_failed_pin);
        }
    }

    @Override
    protected void initData() {

    }

    @OnClick(com.cylerix.android.keepsafe.R.id.btn_got_it)
    public void clickView(View view) {
        if (listener != null) {
            listener.onBtnClick();
        }
        // dismissAllowingStateLoss lets the dialog close even after its host has saved state,
        // where plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false leaves every key event, back included, unconsumed so it gets normal
        // handling.
        return false;
    }

    public interface OnBtnClickListener {
        void onBtnClick();
    }
}
