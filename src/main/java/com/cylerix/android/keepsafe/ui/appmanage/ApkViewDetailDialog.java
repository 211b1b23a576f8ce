/*
 * Shows one APK's version, formatted size and path in a dialog, with a view button that is hidden
 * when the APK is already installed. The constructor inflates and fills the whole layout and
 * builds the dialog, so show only displays it. Tapping the view button dismisses the dialog and
 * then calls the confirm listener.
 */
package com.cylerix.android.keepsafe.ui.appmanage;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cylerix.android.keepsafe.data.model.ApkInfo;
import com.cylerix.android.keepsafe.util.CleanUnitUtil;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.common.dialog.CommonDialog;
import com.skyunion.android.base.coustom.dialog.BaseDialog;
import com.skyunion.android.base.utils.StorageUtil;
import com.skyunion.android.base.utils.model.StorageSize;

public class ApkViewDetailDialog implements View.OnClickListener {

    private Dialog dialog;
    private Button viewButton;
    private TextView versionView;
    private TextView sizeView;
    private TextView pathView;

    private CommonDialog.ConfirmListener confirmListener;
    private ApkInfo apkInfo;

    public ApkViewDetailDialog(Context context, ApkInfo apkInfo, CommonDialog.ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        this.apkInfo = apkInfo;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent; the dialog builder takes the view as its content.
        View view = inflater.inflate(R.layout.dialog_apk_view_detail, null);
        viewButton = view.findViewById(R.id.btn_view);
        viewButton.setOnClickListener(this);
        if (apkInfo.isInstalled()) {
            viewButton.setVisibility(View.GONE);
        }

        versionView = view.findViewById(R.id.tv_version);
        versionView.setText(apkInfo.getAppVersionName());
        sizeView = view.findViewById(R.id.tv_size);
        // The byte count is converted to a scaled unit, and the formatted number is joined
        // directly to that unit's text.
        StorageSize storageSize = StorageUtil.convertStorageSize(apkInfo.getSize());
        sizeView.setText(CleanUnitUtil.formatValue(storageSize) + storageSize.unit);
        pathView = view.findViewById(R.id.tv_path);
        pathView.setText(apkInfo.getPath());

        dialog = new BaseDialog.Builder(context).
            setView(view).create();
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // Only the view button reacts; the dialog closes before the listener runs, and a null
        // listener just closes it.
        if (view == viewButton) {
            dialog.dismiss();
            if (confirmListener != null) confirmListener.call(view);
        }
    }
}
