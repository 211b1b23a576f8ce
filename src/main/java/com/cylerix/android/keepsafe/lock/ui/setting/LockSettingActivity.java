/*
 * Drives the app-lock settings screen: a row of relock tabs, fingerprint and hide-trail switches,
 * a password-reset entry and a secret-email entry, all backed by SPHelper keys. Tab choices and
 * fingerprint toggles go to SettingPresenter, while the hide-trail switch and some flags are
 * written straight to SPHelper. The resumed flag, set in onResume, gates analytics so that boxes
 * checked before the first resume are not logged. A ResetLockCommand posted on RxBus reloads both
 * switches through initData. When the activity finishes, onStop reports events, dismisses the
 * email dialog and flags a relock choice that changed during the visit.
 */
package com.cylerix.android.keepsafe.lock.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Optional;

import com.android.skyunion.bonus.R;
import com.cylerix.android.keepsafe.lock.command.ResetLockCommand;
import com.cylerix.android.keepsafe.lock.data.local.helper.LocalAppDaoHelper;
import com.cylerix.android.keepsafe.lock.dialog.CommonTipPop;
import com.cylerix.android.keepsafe.lock.dialog.SafeEmailDialog;
import com.cylerix.android.keepsafe.lock.service.LockService;
import com.cylerix.android.keepsafe.lock.ui.security.InputSaveEmailActivity;
import com.cylerix.android.keepsafe.lock.widget.LockSettingLayout;
import com.cylerix.android.keepsafe.lock.widget.LockSettingLayout.Tab;
import com.cylerix.android.keepsafe.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.util.LocalManageUtil;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.utils.DeviceUtils;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.SPHelper;

import java.util.ArrayList;

public class LockSettingActivity extends BaseActivity implements LockSettingLayout.OnTabClickListener,
        SettingContract.View {
    /**
     * Created in initPresenter with this activity passed twice, once as the first constructor
     * argument and once as the SettingContract.View.
     */
    SettingPresenter presenter;
    @BindView(com.cylerix.android.keepsafe.R.id.layout_lock_setting)
    LockSettingLayout mLockSettingLayout;
    @BindView(com.cylerix.android.keepsafe.R.id.switch_fingerprint)
    CheckBox mSwitchFingerprint;
    @BindView(com.cylerix.android.keepsafe.R.id.switch_hide_trail)
    CheckBox mSwitchHideTrail;
    @BindView(com.cylerix.android.keepsafe.R.id.tv_email_desc)
    TextView mTvEmailDesc;
    @BindView(com.cylerix.android.keepsafe.R.id.iv_email_red)
    ImageView mIvEmailRed;
    private int lockProperty; //记录一下刚进来时的锁定周期
    /**
     * Kept only while a dialog is pending; any of its three callbacks or releaseDialogs sets it
     * back to null, so the next showSafeEmailDialog builds a fresh one.
     */
    private SafeEmailDialog emailDialog;
    private LocalAppDaoHelper appDaoHelper;
    /**
     * Built on first use and reused for every later showing.
     */
    private CommonTipPop fingerprintInvalidPop;
    /**
     * Set true in the first onResume and never cleared, so it separates user clicks from boxes
     * checked before the screen first resumed, which are not logged.
     */
    private boolean resumed;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalManageUtil.wrapContext(newBase));
    }

    @Override
    protected int getLayoutId() {
        return com.ikeepapps.android.novasecurity.R.layout.activity_lock_setting;
    }

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    @Override
    protected void initPresenter() {
        presenter = new SettingPresenter(this, this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        titleBar.setSubPageTitle(R.string.applock_txt_title);
        appDaoHelper = new LocalAppDaoHelper(this);
        initTabs();
    }

    private void initTabs() {
        // Defaults to 1 when the key is unset; the value is 1-based and maps to a tab index by
        // subtracting one.
        lockProperty = SPHelper.getInstance().getInt("lock_property", 1);
        ArrayList<Tab> tabs = new ArrayList<>();
        Tab tab1 = new Tab(R.string.setting_lock_left_app);
        tabs.add(tab1);
        Tab tab2 = new Tab(R.string.setting_lock_screen_off);
        tabs.add(tab2);
        Tab tab3 = new Tab(R.string.setting_lock_thirty_sec);
        tabs.add(tab3);
        // The one-minute tab appears only when it is already the stored choice, so a screen
        // entered with any other value offers three tabs and cannot pick this option.
        if (lockProperty == 4) {
            Tab tab4 = new Tab(R.string.setting_lock_one_min);
            tabs.add(tab4);
        }

        mLockSettingLayout.setUpData(tabs, this);

        // Example: lock_property 3 selects index 2, the thirty-second tab; 4 selects index 3,
        // which exists only because of the branch above.
        int index = lockProperty - 1;
        mLockSettingLayout.setCurrentTab(index);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshEmailRedDot();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void refreshEmailRedDot() {
        // The dot shows while no secret email is stored, and the same result is written to
        // flag_red_dot_home_setting each time the screen resumes.
        boolean red = TextUtils.isEmpty(SPHelper.getInstance().getString("secret_email", ""));
        SPHelper.getInstance().putBoolean("flag_red_dot_home_setting", red);
        mIvEmailRed.setVisibility(red ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initObserver() {
        // The subscription is bound to the activity lifecycle, and errors go to onSubscribeError,
        // which does nothing with them.
        RxBus.getInstance().toObservable(ResetLockCommand.class)
                .compose(bindToLifecycle())
                .subscribe(this::onResetLock, LockSettingActivity::onSubscribeError);
    }

    private static void onSubscribeError(Throwable throwable) throws Exception {
    }

    private void onResetLock(ResetLockCommand resetLockCommand) throws Exception {
        initData();
    }

    @Override
    public void initData() {
        // The fingerprint box follows the stored switch only while DeviceUtils reports fingerprint
        // available; otherwise it is forced off. Any setChecked here that changes a box re-enters
        // onCheckedChanged, which writes the value back.
        if (DeviceUtils.isFingerprintAvailable()) {
            mSwitchFingerprint.setChecked(SPHelper.getInstance().getBoolean("switch_fingerprint_status", false));
        } else {
            mSwitchFingerprint.setChecked(false);
        }
        mSwitchHideTrail.setChecked(SPHelper.getInstance().getBoolean("is_hide_gesture_path", false));
    }

    @OnCheckedChanged({com.cylerix.android.keepsafe.R.id.switch_fingerprint,
            com.cylerix.android.keepsafe.R.id.switch_hide_trail})
    @Optional
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case com.cylerix.android.keepsafe.R.id.switch_fingerprint:
                // Logged only after onResume, so boxes checked by code before then are not
                // counted.
                if (resumed) {
                    logEvent(isChecked ? "LockSettingsFingerprintUnlockEnableCick"
                            : "LockSettingsFingerprintUnlockDisableCick");
                }
                // When fingerprint is available the choice is both stored and passed to the
                // presenter; otherwise nothing is stored.
                if (DeviceUtils.isFingerprintAvailable()) {
                    SPHelper.getInstance().putBoolean("switch_fingerprint_status", isChecked);
                    presenter.setFingerprintLock(isChecked);
                } else {
                    // If the box was checked, this re-enters the handler with isChecked false, and
                    // that inner call shows the tip. If it was already unchecked, no listener fires.
                    if (isChecked) {
                        mSwitchFingerprint.setChecked(false);
                        return;
                    }
                    // With hardware detected and the screen resumed, a plain tip is shown. In
                    // every other case, including before the first resume, the cached
                    // invalid-fingerprint dialog is shown.
                    if (DeviceUtils.isFingerprintHardwareDetected() && resumed) {
                        if (isFinishing()) {
                            return;
                        }
                        new CommonTipPop(this, getString(R.string.dialog_common_title),
                                getString(R.string.toast_setup_fingerprint_first)).show();
                    } else {
                        showFingerprintInvalidDialog();
                    }
                }
                break;
            case com.cylerix.android.keepsafe.R.id.switch_hide_trail:
                if (resumed) {
                    logEvent(isChecked ?
                            "LockSettingsHidetrackEnableCick" : "LockSettingsHidetrackDisableCick");
                }
                // Stored directly; this switch makes no presenter call.
                SPHelper.getInstance().putBoolean("is_hide_gesture_path", isChecked);
                break;
            default:
                break;
        }
    }

    public void showFingerprintInvalidDialog() {
        logEvent("LockSettingsFingerprintInvalidDialogShow");
        // Both listener callbacks are empty, so the dialog only informs.
        if (fingerprintInvalidPop == null) {
            fingerprintInvalidPop = new CommonTipPop(LockSettingActivity.this,
                    getString(R.string.dialog_common_title),
                    getString(R.string.dialog_fingerprint_invalid),
                    new CommonTipPop.OnOkNoListener() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }
        fingerprintInvalidPop.show();
    }

    @OnClick({com.cylerix.android.keepsafe.R.id.rl_reset_lock_psw,
            com.cylerix.android.keepsafe.R.id.ly_secret_mail})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case com.cylerix.android.keepsafe.R.id.rl_reset_lock_psw:
                logEvent("LockSettingsChangePasswordClick");
                SettingLockFragment.launchResetPassword(this);
                break;
            case com.cylerix.android.keepsafe.R.id.ly_secret_mail:
                logEvent("LockSettingsMailboxClick");
                // An empty stored address opens InputSaveEmailActivity with is_first_setting_email
                // false; an existing one opens SafeEmailDialog.
                String mailSet = SPHelper.getInstance().getString("secret_email", "");
                if (TextUtils.isEmpty(mailSet)) {
                    Intent intent = new Intent(LockSettingActivity.this, InputSaveEmailActivity.class);
                    intent.putExtra("is_first_setting_email", false);
                    startActivity(intent);
                } else {
                    showSafeEmailDialog();
                }
                break;
            default:
                break;
        }
    }

    private void showSafeEmailDialog() {
        // Avoids showing a dialog fragment on an activity that is already finishing.
        if (isFinishing()) {
            return;
        }
        // Until the previous dialog reports back, the same instance is reused and shown again
        // under its class-name tag.
        if (emailDialog == null) {
            emailDialog = new SafeEmailDialog();
            emailDialog.setClickListener(new SafeEmailDialog.OnClickListener() {
                @Override
                public void onConfirmed() {
                    emailDialog = null;
                }

                @Override
                public void onCancelled() {
                    emailDialog = null;
                }

                @Override
                public void onBackPressed() {
                    emailDialog = null;
                }
            });
        }
        emailDialog.show(getSupportFragmentManager(), SafeEmailDialog.class.getName());
    }

    @Override
    public void onTabClick(Tab tab) {
        L.debug("onTabClick " + getString(tab.titleRes) + " " + tab.titleRes);
        reportTabClick(tab);
        // Runs before setLockMode, so it reads LockService.lockMode as it stood before this click
        // reaches the presenter; only in mode 2 does it call clearAllSetUnLock.
        refreshAppLocks();
        // The mode is identified by the tab's string resource id, not by its position.
        presenter.setLockMode(tab.titleRes);
    }

    private void reportTabClick(Tab tab) {
        // Uses the same resume gate as the switches.
        if (resumed) {
            switch (tab.titleRes) {
                case R.string.setting_lock_left_app:
                    logEvent("LockSettingsZeroRelockClick");
                    break;
                case R.string.setting_lock_screen_off:
                    logEvent("LockSettingsScreenRelockClick");
                    break;
                case R.string.setting_lock_thirty_sec:
                    logEvent("LockSettingsThirtyRelockClick");
                    break;
                case R.string.setting_lock_one_min:
                    logEvent("LockSettingsSixtyRelockClick");
                    break;
                default:
                    break;
            }
        }
    }

    private void refreshAppLocks() {
        if (LockService.lockMode == 2) {
            if (appDaoHelper != null) {
                appDaoHelper.clearAllSetUnLock();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleanup runs only when the stop is part of finishing, not when the screen is merely
        // hidden.
        if (isFinishing()) {
            UpEventUtil.reportDefault();
            releaseDialogs();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void releaseDialogs() {
        if (emailDialog != null) {
            // Only an added fragment is dismissed, but the reference is dropped either way.
            if (emailDialog.isAdded()) {
                emailDialog.dismiss();
            }
            emailDialog = null;
        }
        // Called from releaseDialogs, so the check happens only once the activity is finishing.
        markUnlockTypeToast();
    }

    private void markUnlockTypeToast() {
        // Compares the value read in initTabs with the one stored now. For example, 1 on entry and
        // 3 now sets unlock_type_toast to true, while an unchanged value leaves the flag as it
        // was.
        if (lockProperty != SPHelper.getInstance().getInt("lock_property", 1)) {
            SPHelper.getInstance().putBoolean("unlock_type_toast", true);
        }
    }

    @Override
    public void onBackPressed() {
        // Fragments on the back stack are popped one at a time, and the activity finishes only
        // when none remain.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }
}
