package com.cylerix.android.keepsafe.ui.notificationmanage;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cylerix.android.keepsafe.command.NoteChangedCommand;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.utils.PermissionsHelper;
import com.skyunion.android.base.utils.SPHelper;

/**
 * Notification cleaner guide: shows how intercepted notifications are gathered into one entry,
 * and its button leads to notification-listener access. Once access is granted the cleaner is
 * switched on and its settings page opens.
 */
public class NotificationCleanGuideActivity extends BaseActivity {
    public static final String EXTRA_NEED_CLOSE = "need_close";
    public static final int REQUEST_LISTENER = 301;

    View mLayoutItem0;
    TextView mTvLabel;
    TextView mTvCount;
    View mLayoutIcon;
    View mIvIcon1;
    View mIvIcon2;
    View mIvIcon3;
    View mIvItem1;
    View mIvItem2;
    View mIvItem3;
    View mIvStart00;
    View mIvStart01;
    View mIvStart02;
    View mIvStart10;
    View mIvStart11;
    View mIvStart12;
    View mIvStart13;

    private boolean needClose;
    private boolean waitingForGrant;

    public static void start(Context context, boolean needClose) {
        Intent intent = new Intent(context, NotificationCleanGuideActivity.class);
        intent.putExtra(EXTRA_NEED_CLOSE, needClose);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification_clean_guide;
    }

    @Override
    protected void initExtra() {
        needClose = getIntent().getBooleanExtra(EXTRA_NEED_CLOSE, false);
    }

    @Override
    protected void initViews() {
        titleBar.setSubPageTitle(R.string.Notificationbarcleanup_Title);
        if (mTvLabel != null) mTvLabel.setText(R.string.Notificationbarcleanup_Guide_Label);
        if (mTvCount != null) mTvCount.setText("3");
        recordUpEvent("Notificationbarcleanup_Guide_Show");
    }

    static boolean hasListenerAccess(Context context) {
        return PermissionsHelper.hasPermissions(context, Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE);
    }

    /** The button: turns the cleaner on at once when access is there, else asks for it first. */
    void open() {
        recordUpEvent("Notificationbarcleanup_Guide_Open_Click");
        if (hasListenerAccess(this)) {
            switchOnAndContinue();
        } else {
            waitingForGrant = true;
            try {
                startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), REQUEST_LISTENER);
            } catch (android.content.ActivityNotFoundException e) {
                startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), REQUEST_LISTENER);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (waitingForGrant && hasListenerAccess(this)) {
            waitingForGrant = false;
            switchOnAndContinue();
        }
    }

    private void switchOnAndContinue() {
        SPHelper.getInstance().putBoolean("notification_clean_switch_on", true);
        RxBus.getInstance().post(new NoteChangedCommand());
        if (!needClose) {
            startActivity(new Intent().setClassName(this, "com.cylerix.android.keepsafe.ui.notificationmanage.NotificationCleanActivity"));
        }
        finish();
    }
}
