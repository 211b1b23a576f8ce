/*
 * Shows a two-row checklist for background pop-ups and usage access, and restyles each row from
 * the list of missing permissions every time the dialog resumes. Each row has two looks: bold 16
 * sp in color t1 with the box checked, or normal 14 sp in color t4 with the box unchecked. The
 * buttons forward to an OnClickListener: continue only notifies, while close dismisses and then
 * notifies. Because the check runs in onResume, the rows refresh whenever the dialog resumes after
 * the host comes back to the foreground.
 */
package com.cylerix.android.keepsafe.ui.dialog;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cylerix.android.keepsafe.ui.base.BaseDialog;
import com.cylerix.android.keepsafe.util.PermissionUtilKt;
import com.ikeepapps.android.novasecurity.R;

import java.util.ArrayList;

public class PermissionReportDialog extends BaseDialog {
    @BindView(R.id.tvBackground)
    TextView tvBg;
    @BindView(R.id.cbBackground)
    CheckBox checkBg;
    @BindView(R.id.tvUsage)
    TextView tvUsage;
    @BindView(R.id.cbUsage)
    CheckBox checkUsage;

    private OnClickListener clickListener;

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The missing-permission list is fetched again on every resume.
        ArrayList<String> permissions = PermissionUtilKt.getMissingPermissions(getContext());

        // Example: if the missing list holds only "BACKGROUND_POP", the background row gets the
        // normal, unchecked look and the usage row gets the bold, checked look.
        if (permissions.contains("BACKGROUND_POP")) {
            markBackgroundDone();
        } else {
            notifyDismiss();
        }

        // A missing PACKAGE_USAGE_STATS selects the normal, unchecked look; a granted one selects
        // the bold, checked look.
        if (permissions.contains(Manifest.permission.PACKAGE_USAGE_STATS)) {
            markUsageDone();
        } else {
            markUsagePending();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_permission_step_report;
    }

    @Override
    protected void initViews() {

    }

    @OnClick({R.id.btnContinue, R.id.ivClose})
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.btnContinue:
                if (clickListener != null) {
                    clickListener.onContinue();
                }
                break;
            case R.id.ivClose:
                // The dialog is dismissed before onClose is delivered. Continue only notifies the listener and
                // does nothing else here.
                dismissAllowingStateLoss();
                if (clickListener != null) {
                    clickListener.onClose();
                }
                break;
            default:
        }
    }

    /**
     * Gives the background row the bold look: 16 sp, color t1, box checked. onResume picks this
     * when "BACKGROUND_POP" is not in the missing list.
     */
    public void notifyDismiss() {
        tvBg.setTextColor(getResources().getColor(com.skyunion.android.base.R.color.t1));
        tvBg.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // setTextSize with a bare number uses scaled pixels (sp).
        tvBg.setTextSize(16);
        checkBg.setChecked(true);
    }

    /**
     * The reverse of notifyDismiss: normal 14 sp text in color t4 with the box unchecked.
     */
    public void markBackgroundDone(){
        tvBg.setTextColor(getResources().getColor(com.skyunion.android.base.R.color.t4));
        tvBg.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tvBg.setTextSize(14);
        checkBg.setChecked(false);
    }

    /**
     * Applies the same bold, checked style as notifyDismiss to the usage row.
     */
    public void markUsagePending() {
        tvUsage.setTextColor(getResources().getColor(com.skyunion.android.base.R.color.t1));
        tvUsage.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tvUsage.setTextSize(16);
        checkUsage.setChecked(true);
    }

    /**
     * Applies the same normal, unchecked style as markBackgroundDone to the usage row.
     */
    public void markUsageDone() {
        tvUsage.setTextColor(getResources().getColor(com.skyunion.android.base.R.color.t4));
        tvUsage.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tvUsage.setTextSize(14);
        checkUsage.setChecked(false);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void bindViews(View view) {

    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false leaves key handling, including back, to the default.
        return false;
    }


    /**
     * Implemented by the host. After onContinue, closing the dialog is up to the host, since
     * continue does not dismiss it here.
     */
    public interface OnClickListener{
        void onContinue();
        void onClose();
    }
}
