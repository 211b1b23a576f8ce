package com.cylerix.android.keepsafe.lock.ui.security;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylerix.android.keepsafe.lock.dialog.DialogPresenter;
import com.cylerix.android.keepsafe.lock.dialog.SafeEmailView;
import com.cylerix.android.keepsafe.lock.ui.setting.SettingLockFragment;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.util.ToastUtils;
import com.ikeepapps.android.novasecurity.R;

/**
 * Sets the recovery e-mail: the address gets a code from the server ("mail/sendCode"); the code
 * typed back is checked ("mail/verify") and the address saved as "secret_email". Opened with
 * "flag_forget_psw_and_setup_email" = 1 from "forgot password", a verified address then leads to
 * setting a new password.
 */
public class InputSaveEmailActivity extends BaseActivity implements SafeEmailView {
    protected EditText emailInput;
    protected EditText codeInput;
    protected TextView status;
    protected DialogPresenter presenter;

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initViews() {
        titleBar.setSubPageTitle(getString(R.string.lock_recovery_email_title));
        presenter = new DialogPresenter(this, this);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(48, 48, 48, 48);
        emailInput = new EditText(this);
        emailInput.setId(R.id.lock_email_input);
        emailInput.setHint(R.string.lock_email_hint);
        emailInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        Button send = new Button(this);
        send.setId(R.id.lock_send_code);
        send.setText(R.string.lock_send_code);
        send.setOnClickListener(v -> sendCode());
        codeInput = new EditText(this);
        codeInput.setId(R.id.lock_code_input);
        codeInput.setHint(R.string.lock_code_hint);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        Button confirm = new Button(this);
        confirm.setId(R.id.lock_confirm_code);
        confirm.setText(R.string.lock_confirm_code);
        confirm.setOnClickListener(v -> confirmCode());
        status = new TextView(this);
        for (View v : new View[]{emailInput, send, codeInput, confirm, status}) form.addView(v);
        contentView.addView(form);
    }

    private void sendCode() {
        if (!presenter.sendEmailCode(emailInput.getText().toString().trim())) {
            ToastUtils.showToast(com.android.skyunion.bonus.R.string.new_email_error);
        }
    }

    private void confirmCode() {
        if (!presenter.bindEmail(emailInput.getText().toString().trim(), codeInput.getText().toString().trim())) {
            ToastUtils.showToast(com.android.skyunion.bonus.R.string.identifycode_or_email_error);
        }
    }

    @Override
    public void onIdentifyCodeSent(boolean sent) {
        status.setText(sent ? R.string.lock_code_sent : R.string.lock_code_not_sent);
    }

    @Override
    public void onEmailReset(boolean reset) {
        if (!reset) {
            status.setText(com.android.skyunion.bonus.R.string.identifycode_or_email_error);
            return;
        }
        if (isPasswordReset()) {
            SettingLockFragment.launchResetPassword(this);
        } else {
            ToastUtils.showToast(com.android.skyunion.bonus.R.string.reset_email_success);
            finish();
        }
    }

    /** A verified address leads on to setting a new password. */
    protected boolean isPasswordReset() {
        return getIntent().getIntExtra("flag_forget_psw_and_setup_email", 0) == 1;
    }
}
