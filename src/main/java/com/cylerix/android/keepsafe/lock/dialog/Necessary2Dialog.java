/*
 * Shows a permission prompt with a close button and a confirm button. bindViews shows only the
 * rows that apply to the device and puts a check mark at the end of each row whose permission is
 * already granted. Each resume records a request event and sets last_lock_permission. Either
 * button dismisses the dialog before telling the optional listener which one was pressed.
 */
package com.cylerix.android.keepsafe.lock.dialog;

import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.OnClick;

import com.cylerix.android.keepsafe.R;
import com.cylerix.android.keepsafe.ui.base.BaseDialog;
import com.cylerix.android.keepsafe.util.PermissionUtilKt;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.utils.DeviceUtils;
import com.skyunion.android.base.utils.PermissionsHelper;
import com.skyunion.android.base.utils.SPHelper;

public class Necessary2Dialog extends BaseDialog {

    TextView usageStatsView;
    TextView backgroundPopView;
    OnClickListener listener;

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return com.ikeepapps.android.novasecurity.R.layout.dialog_lock_necessary_2;
    }

    @Override
    protected void bindViews(View view) {
        backgroundPopView = view.findViewById(R.id.tv_background_pop);
        usageStatsView = view.findViewById(R.id.tv_usage_stats);
        // The background-popup row appears only on ROMs that DeviceUtils reports as having that
        // setting. The usage-stats row appears only on API 21 or later, where that permission
        // exists.
        backgroundPopView.setVisibility(DeviceUtils.isBackgroundPopRom() || DeviceUtils.isOtherBackgroundPopRom() ? View.VISIBLE : View.GONE);
        usageStatsView.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? View.VISIBLE : View.GONE);
        // Mark the rows whose permission is already granted.
        if (DeviceUtils.isBackgroundPopCheckableRom() && PermissionUtilKt.hasBackgroundPopupPermission(getContext())) {
            // The relative end slot puts the mark on the trailing side, so it follows
            // right-to-left layouts.
            backgroundPopView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, getContext().getResources().getDrawable(com.ikeepapps.android.novasecurity.R.drawable.sign_choice3), null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // PACKAGE_USAGE_STATS is checked by name through PermissionsHelper, using the
            // application context rather than the dialog's.
            if (PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(), "android.permission.PACKAGE_USAGE_STATS")) {
                usageStatsView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, getContext().getResources().getDrawable(com.ikeepapps.android.novasecurity.R.drawable.sign_choice3), null);
            }
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        recordUpEvent("Applock_permission_Request");
        // Runs on every resume, not only the first showing, so the event is recorded each time the
        // user comes back to the dialog.
        SPHelper.getInstance().putBoolean("last_lock_permission", true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Clicks reach this method through Necessary2Dialog_ViewBinding, while the row views are found
     * with findViewById in bindViews.
     */
    @OnClick({R.id.btn_close, R.id.btn_permission_confirm})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_close) {
            dismiss();
            if (listener != null) {
                listener.onCloseClick();
            }
        } else if (id == R.id.btn_permission_confirm) {
            dismiss();
            if (listener != null) {
                listener.onConfirmClick();
            }
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }


    public interface OnClickListener {
        void onCloseClick();

        void onConfirmClick();
    }
}
