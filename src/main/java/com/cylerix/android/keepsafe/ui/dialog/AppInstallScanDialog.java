/*
 * Shows a translucent full-screen prompt that offers to scan an app that was just installed. The
 * static show method checks the "don't remind" preference, then starts this activity with the
 * package name and label as extras. initView reads those extras back, starts a spinning ring and
 * fills in the app's icon and label. Each button ends the prompt: scan opens the install scan
 * screen with the same extras, cancel just closes, and "don't remind" asks for confirmation and
 * then stores the preference that makes show return early. On API 26 only, initWindow uses
 * reflection to drop a fixed orientation when the window is translucent or floating.
 */
package com.cylerix.android.keepsafe.ui.dialog;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.ui.security.SecurityInstallAppScanActivity;
import com.skyunion.android.base.R;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.SPHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.jetbrains.annotations.Nullable;

public class AppInstallScanDialog extends BaseActivity {
    private final static String TAG = "AppInstallScanDialog";

    /** Offers a scan of a newly installed app, unless the user chose "don't remind". */
    public static void show(android.content.Context context, String packageName, String appName, boolean isInstall) {
        // Nothing starts for a non-install event or once the preference is true. The preference
        // defaults to false, so the prompt keeps appearing until the user confirms "don't remind".
        if (!isInstall || SPHelper.getInstance().getBoolean("APP_INSTALL_SCAN_NO_LONGER_REMAIN", false)) return;
        Intent intent = new Intent(context, AppInstallScanDialog.class);
        // Starting an activity from a context that is not an Activity, such as a service or
        // receiver, requires the new-task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_pkg_name", packageName);
        intent.putExtra("extra_app_name", appName);
        // This is always true here, because only installs get past the early return.
        intent.putExtra("extra_is_install", true);
        context.startActivity(intent);
    }
    /**
     * The bound views are package-private so the binding class in this package can assign them
     * directly.
     */
    @BindView(R.id.img_icon)
    ImageView img_icon;
    @BindView(R.id.img_rotation)
    ImageView img_rotation;

    @BindView(R.id.tv_name)
    TextView tv_name;
    private String packageName;
    private String appName;
    private boolean isInstall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // This event is logged on every creation, including when the activity is recreated after a
        // configuration change.
        recordUpEvent("scanvirus_popup_show");
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
            // a failure while resuming is only logged
            e.printStackTrace();
        }
    }

    @Override
    protected void initWindow() {
        // Clears the base class's orientation lock flag on every API level, not only on API 26.
        lockOrientation = false;
        // Other API levels skip both reflective calls.
        if (android.os.Build.VERSION.SDK_INT == 26) {

            if (isTranslucentOrFloating()) {
                resetScreenOrientation();
            }

        }
    }

    /**
     * Reads the platform's internal Window styleable array, resolves it against this activity's
     * theme, and passes the result to the hidden static ActivityInfo.isTranslucentOrFloating. Any
     * reflection failure is logged and yields false, which leaves the orientation as it is.
     */
    private boolean isTranslucentOrFloating() {
        try {
            Class<?> styleable = Class.forName("com.android.internal.R$styleable");
            Field window = styleable.getField("Window");
            int[] ints = (int[]) window.get(null);
            TypedArray ta = this.obtainStyledAttributes(ints);
            Method isTranslucentOrFloating = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            isTranslucentOrFloating.setAccessible(true);
            // A null receiver works only for a static method; if it is not static the call throws,
            // and the catch returns false.
            boolean result = (boolean) isTranslucentOrFloating.invoke(null, ta);
            // The typed array is recycled only on the success path; an exception thrown after
            // obtainStyledAttributes skips this line.
            ta.recycle();
            isTranslucentOrFloating.setAccessible(false);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets the requested orientation in Activity's private mActivityInfo to -1, the value of
     * ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, so the activity stops asking for a fixed
     * orientation. It returns false if the field cannot be reached; initWindow ignores the result.
     */
    private boolean resetScreenOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            activityInfo.screenOrientation = -1;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        titleBar.setGone();

        rootLayout.setBackgroundResource(R.color.translucent75);
        packageName = getIntent().getStringExtra("extra_pkg_name");
        appName = getIntent().getStringExtra("extra_app_name");
        // Defaults to true when the extra is absent; show always sets it to true.
        isInstall = getIntent().getBooleanExtra("extra_is_install", true);

        // Spins one full turn every 1300 ms at constant speed and repeats indefinitely.
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(img_rotation, "rotation", 0f, 360f);
        rotateAnim.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setDuration(1300);
        rotateAnim.start();

        loadAppInfo();
    }

    private void loadAppInfo() {
        // The label is set before the package lookup so it still shows when the icon cannot be
        // loaded.
        tv_name.setText(appName);

        try {
            PackageManager pkgManager = getPackageManager();
            // Throws NameNotFoundException if the package is no longer installed. The exception is
            // logged and the icon keeps its layout default.
            ApplicationInfo appInfo = pkgManager.getApplicationInfo(packageName, 0);
            Drawable appIcon = appInfo.loadIcon(pkgManager);
            img_icon.setImageDrawable(appIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void finish() {
        // Sets no enter animation and anim_no as the exit animation before the activity finishes.
        overridePendingTransition(0, com.ikeepapps.android.novasecurity.R.anim.anim_no);
        super.finish();
    }

    @OnClick(R.id.tv_clean)
    public void onClean() {
        recordUpEvent("scanvirus_popup_scanclick");
        recordUserEvent("Launched_App_fromPopUP");
        Intent intent = new Intent(this, SecurityInstallAppScanActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_pkg_name", packageName);
        intent.putExtra("extra_app_name", appName);
        // setPackage limits the intent to this app's own package.
        intent.setPackage(getPackageName());
        startActivity(intent);
        // Closes the prompt after launching the scan screen, so going back does not return here.
        finish();
    }

    @OnClick(R.id.tv_cancel)
    public void onCancel() {
        recordUpEvent("scanvirus_popup_cancelclick");
        L.log("AppInstall cancel click");
        finish();
    }

    /**
     * Held in a field so the callbacks below can dismiss this same instance.
     */
    CommonDialog noMoreDialog;

    @OnClick(R.id.tv_no_more)
    public void onNomore() {
        noMoreDialog = new CommonDialog();
        noMoreDialog.setContentResId(com.android.skyunion.bonus.R.string.safety_txt_donotremind_confirm);
        // The confirmation is shown only while the activity is not finishing; the callback is
        // attached in either case.
        if (!isFinishing()) {
            noMoreDialog.show(getSupportFragmentManager());
        }
        noMoreDialog.setCallBack(new CommonDialog.OnBtnCallBack() {
            @Override
            public void onCancel(@Nullable Integer btnResId) {
                // Closes only the confirmation; the scan prompt stays open.
                noMoreDialog.dismiss();
            }

            @Override
            public void onConfirm(@Nullable Integer btnResId) {
                recordUpEvent("scanvirus_popup_close");
                // show reads this same key, so no later install brings up the prompt again.
                SPHelper.getInstance().putBoolean("APP_INSTALL_SCAN_NO_LONGER_REMAIN", true);
                noMoreDialog.dismiss();
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return com.ikeepapps.android.novasecurity.R.layout.activity_app_install_scan;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onRelease() {

    }


}
