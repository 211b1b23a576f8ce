/*
 * Shows a menu of unlock options: switching the unlock mode, showing or hiding the unlock trail,
 * and handling a forgotten password. The dialog hands its view to an UnlockMoreMenuView, which
 * inflates the layout in createView and sets button visibility and text from an unlock_status bit
 * set in bindUnlockStatus. The menu view also handles the clicks. Mode and trail clicks go to an
 * UnlockMoreMenuListener, and forgotten-password starts an activity directly. After each click the
 * menu calls the dialog's onDismiss through the listener registered in bindViews.
 */
package com.cylerix.android.keepsafe.lock.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cylerix.android.keepsafe.lock.ui.security.InputSaveEmailActivity;
import com.cylerix.android.keepsafe.lock.ui.security.ResetLockPswActivity;
import com.cylerix.android.keepsafe.lock.view.UnlockToolbar;
import com.cylerix.android.keepsafe.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.ui.base.BaseDialog;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.utils.SPHelper;
import com.skyunion.android.base.utils.TypeUtil;

/**
 * @Description： 锁的更多选项
 */
public class MoreUnLockDialog extends BaseDialog {
    /**
     * Created with the dialog so setMenuListener can be called before the dialog's views exist;
     * the listener is only stored until a click.
     */
    private MoreUnLockDialog.UnlockMoreMenuView menuView= new MoreUnLockDialog.UnlockMoreMenuView();

    public void setMenuListener(MoreUnLockDialog.UnlockMoreMenuView.UnlockMoreMenuListener listener) {
        menuView.setListener(listener);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return menuView.createView(inflater, container, true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_unlock_more_layout;
    }


    @Override
    protected void bindViews(View view) {
        // The dialog registers itself so that a handled click in the menu can close it through
        // onDismiss.
        menuView.setDismissListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        Bundle data = getArguments();
        if (data != null) {
            // lockFrom is set before bindUnlockStatus because that method reads it to choose which
            // event to report. Without arguments the menu keeps its inflated defaults and the
            // state flags stay false.
            menuView.setLockFrom(data.getString("lock_from"));
            menuView.bindUnlockStatus(data.getInt("unlock_status"));
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Implements DialogInterface so it can itself be passed as the dialog argument of onDismiss.
     */
    public static class UnlockMoreMenuView implements DialogInterface, View.OnClickListener {
        private MoreUnLockDialog.UnlockMoreMenuView.UnlockMoreMenuListener listener;
        private DialogInterface.OnDismissListener dismissListener;
        private TextView switchButton;
        private TextView trailButton;
        private View forgetPasswordView;
        /**
         * These state flags are written by bindUnlockStatus and read by onClick to pick event
         * names and listener arguments.
         */
        private boolean fingerprintEnabled;
        private boolean trailShown;
        private boolean gestureEnabled;
        private String lockFrom;

        public void setListener(MoreUnLockDialog.UnlockMoreMenuView.UnlockMoreMenuListener listener) {
            this.listener = listener;
        }

        public void setDismissListener(OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
        }

        /**
         * Must run before bindUnlockStatus, which writes to the views found here.
         */
        public View createView(LayoutInflater inflater, @Nullable ViewGroup container, boolean attachRoot) {
            View view = inflater.inflate(R.layout.dialog_unlock_more_layout, container, attachRoot);
            switchButton = view.findViewById(com.cylerix.android.keepsafe.R.id.switch_unlock);
            trailButton = view.findViewById(com.cylerix.android.keepsafe.R.id.hide_unlock_trail);

            forgetPasswordView = view.findViewById(com.cylerix.android.keepsafe.R.id.forget_password);
            view.findViewById(com.cylerix.android.keepsafe.R.id.rl).setOnClickListener(this);
            switchButton.setOnClickListener(this);
            trailButton.setOnClickListener(this);
            forgetPasswordView.setOnClickListener(this);
            return view;
        }

        public void bindUnlockStatus(int unlockStatus) {
            // Each flag is tested against unlockStatus with TypeUtil.hasFlag. FLAG_MORE_MENU
            // controls the forgotten-password row, FLAG_FINGERPRINT sets gestureEnabled,
            // FLAG_THEME_MENU sets fingerprintEnabled and FLAG_GESTURE_PATH sets trailShown.
            boolean forgetVisible = TypeUtil.hasFlag(unlockStatus, UnlockToolbar.FLAG_MORE_MENU);
            gestureEnabled = TypeUtil.hasFlag(unlockStatus, UnlockToolbar.FLAG_FINGERPRINT);
            switchButton.setVisibility(View.VISIBLE);
            forgetPasswordView.setVisibility(forgetVisible ? View.VISIBLE : View.GONE);
            fingerprintEnabled = TypeUtil.hasFlag(unlockStatus, UnlockToolbar.FLAG_THEME_MENU);
            trailShown = TypeUtil.hasFlag(unlockStatus, UnlockToolbar.FLAG_GESTURE_PATH);
            // With FLAG_THEME_MENU and FLAG_FINGERPRINT both present, the trail button is hidden
            // and the switch reads switch_gesture_password. With only FLAG_THEME_MENU it reads
            // switch_digital_password.
            if (fingerprintEnabled) {//启用了指纹解锁
                if (TextUtils.equals("entry_safebox", lockFrom)) {
                    // 更多
                    UpEventUtil.reportEvent("LockVault_Unlock_FingerPrint_More_Click");
                }
                trailButton.setVisibility(View.GONE);
                switchButton.setText(gestureEnabled ? com.android.skyunion.bonus.R.string.switch_gesture_password : com.android.skyunion.bonus.R.string.switch_digital_password);
            } else {//未启用指纹解锁
                if (TextUtils.equals("entry_safebox", lockFrom)) {
                    // 更多
                    UpEventUtil.reportEvent("Unlock_Gesture_More_Click");
                }
                // With FLAG_THEME_MENU absent, FLAG_AD_ICON and FLAG_FINGERPRINT present and
                // FLAG_GESTURE_PATH absent, the switch reads switch_fingerprint and the trail
                // button shows dialog_unlock_hide_trail.
                if (TypeUtil.hasFlag(unlockStatus, UnlockToolbar.FLAG_AD_ICON)) {
                    switchButton.setVisibility(View.VISIBLE);
                    switchButton.setText(com.android.skyunion.bonus.R.string.switch_fingerprint);
                } else {
                    switchButton.setVisibility(View.GONE);
                }
                if (gestureEnabled) {
                    trailButton.setVisibility(View.VISIBLE);
                    trailButton.setText(trailShown ? com.android.skyunion.bonus.R.string.dialog_unlock_show_trail : com.android.skyunion.bonus.R.string.dialog_unlock_hide_trail);
                } else {
                    trailButton.setVisibility(View.GONE);
                }
            }
        }

        public void setLockFrom(String from) {
            this.lockFrom = from;
        }

        @Override
        public void onClick(View v) {
            Context context;
            context = v.getContext();
            int id = v.getId();
            if (id == com.cylerix.android.keepsafe.R.id.forget_password) {
                UpEventUtil.reportEvent("Applock_App_LockPage_Forget");
                // 忘记密码
                if (fingerprintEnabled && TextUtils.equals("entry_safebox", lockFrom)) {
                    UpEventUtil.reportEvent("LockVault_Unlock_FingerPrint_More_ForgetPass_Click");
                } else {
                    UpEventUtil.reportEvent("LockVault_Unlock_Gesture_More_ForgetPass_Click");
                }
                Intent intent;
                // An empty secret_email, which DialogPresenter writes after a successful bind,
                // opens InputSaveEmailActivity to enter an address first; a stored address opens
                // ResetLockPswActivity.
                if (TextUtils.isEmpty(SPHelper.getInstance().getString("secret_email", ""))) {
                    intent = new Intent(context, InputSaveEmailActivity.class);
                    intent.putExtra("is_first_setting_email", false);
                    intent.putExtra("flag_forget_psw_and_setup_email", 1);
                } else {
                    intent = new Intent(context, ResetLockPswActivity.class);
                }

                // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a
                // context that is not an Activity.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } else if (id == com.cylerix.android.keepsafe.R.id.rl) {

            } else if (id == com.cylerix.android.keepsafe.R.id.hide_unlock_trail) {
                if (listener != null) {
                    // The listener gets the opposite of the current trail state: with trailShown
                    // false it receives true.
                    listener.onTrailToggle(!trailShown);
                }
            } else if (id == com.cylerix.android.keepsafe.R.id.switch_unlock) {
                if (listener != null) {
                    // The first argument flips the current mode, so a menu bound with
                    // fingerprintEnabled true passes false; gestureEnabled is passed unchanged.
                    listener.onSwitchUnlockMode(!fingerprintEnabled, gestureEnabled);
                }
                // 切换手势解锁
                if (fingerprintEnabled && TextUtils.equals("entry_safebox", lockFrom)) {
                    UpEventUtil.reportEvent("LockVault_Unlock_FingerPrint_More_SwitchToGesture_Click");
                } else {
                    UpEventUtil.reportEvent("LockVault_Unlock_Gesture_More_SwitchToGesture_Click");
                }
            }
            // Runs after a click on any of the four wired views, so each tap closes the menu once
            // the dialog has registered itself.
            if (dismissListener != null) {
                dismissListener.onDismiss(this);
            }
        }

        @Override
        public void dismiss() {

        }

        @Override
        public void cancel() {

        }

        public interface UnlockMoreMenuListener {
            void onSwitchUnlockMode(boolean toFingerprintMode, boolean gestureEnabled);

            void onTrailToggle(boolean trailShown);
        }
    }
}
