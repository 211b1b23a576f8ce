package com.cylerix.android.keepsafe.lock.ui.security;

import com.skyunion.android.base.utils.SPHelper;

/**
 * "Forgot password" with a recovery e-mail set: a code goes to the saved address; once the code
 * is checked by the server, the user sets a new password.
 */
public class ResetLockPswActivity extends InputSaveEmailActivity {
    @Override
    protected void initViews() {
        super.initViews();
        emailInput.setText(SPHelper.getInstance().getString("secret_email", ""));
        emailInput.setEnabled(false);
    }

    @Override
    protected boolean isPasswordReset() {
        return true;
    }
}
