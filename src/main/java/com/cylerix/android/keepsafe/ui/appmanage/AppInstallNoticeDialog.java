/*
 * Shows a translucent notice after an app is installed or uninstalled, driven by intent extras
 * read in initView. For an install it colors the app name and leftover size in the message, shows
 * the app's icon, and its confirm button deletes the file at the trash path. For an uninstall it
 * colors the app name, or the package name when no name came, and its confirm button opens
 * MainActivity instead. The install deletion runs deleteTrash on an IO thread and returns to the
 * main thread to toast and close. Every exit goes through finish, which saves the no-longer-remind
 * checkbox under a key chosen by isInstall.
 */
package com.cylerix.android.keepsafe.ui.appmanage;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.ui.home.MainActivity;
import com.cylerix.android.keepsafe.util.ToastUtils;
import com.syvitia.common.MLog;
import com.skyunion.android.base.R;
import com.skyunion.android.base.common.UserModel;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.SPHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AppInstallNoticeDialog extends BaseActivity {
    /**
     * Used only by the error log in onCleanFailed.
     */
    private static final String TAG = "AppInstallNoticeDialog";

    /**
     * These views are assigned by AppInstallNoticeDialog_ViewBinding, which throws if any id is
     * missing from the layout.
     */
    @BindView(com.cylerix.android.keepsafe.R.id.iv_notice)
    ImageView mIvNotice;
    @BindView(com.cylerix.android.keepsafe.R.id.tv_clean_notice)
    TextView mTvCleanNotice;
    @BindView(com.cylerix.android.keepsafe.R.id.iv_app_icon)
    ImageView mIvAppIcon;
    @BindView(com.cylerix.android.keepsafe.R.id.layout_no_longer_remind)
    View mLayoutNoLongerRemind;
    /**
     * Its selected state is the only record of the checkbox; finish reads it to decide what to
     * save.
     */
    @BindView(com.cylerix.android.keepsafe.R.id.iv_no_longer_remind)
    ImageView mIvNoLongerRemind;
    @BindView(com.cylerix.android.keepsafe.R.id.tv_no_longer_remind)
    TextView mTvNoLongerRemind;

    /**
     * Copied from intent extras in initView; each is null when the caller left that extra out.
     */
    private String pkgName;
    private String appName;
    private String trashPath;
    private String trashSize;
    /**
     * Defaults to true when the extra is absent, so a bare intent shows the install variant; it
     * also picks the analytics event names and the preference key written in finish.
     */
    private boolean isInstall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Any exception from the superclass resume is printed and swallowed, so the dialog stays
        // open instead of crashing.
        try {
            super.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return com.ikeepapps.android.novasecurity.R.layout.activity_app_install_notice;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initExtra() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initWindow() {
        // Translucent activities with a fixed orientation crash on Android 8.0
        if (Build.VERSION.SDK_INT == 26 && isWindowTranslucent()) {
            resetScreenOrientation();
        }
    }

    /**
     * Reads the platform's internal Window styleable through reflection, resolves it against this
     * activity's theme, and passes it to the hidden static ActivityInfo.isTranslucentOrFloating.
     * Any reflection failure is printed and reported as not translucent, so initWindow then skips
     * the orientation reset.
     */
    private boolean isWindowTranslucent()
    {
        boolean translucent = false;
        TypedArray ta = null;
        try {
            int[] rs = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            ta = obtainStyledAttributes(rs);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            translucent = (Boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Recycled in finally so the TypedArray is released even when the reflective call
            // throws.
            if (ta != null) {
                ta.recycle();
            }
        }
        return translucent;
    }

    /**
     * Overwrites the orientation stored in the Activity's private mActivityInfo with
     * SCREEN_ORIENTATION_UNSPECIFIED; returns false if the field cannot be read, and initWindow
     * ignores the result.
     */
    private boolean resetScreenOrientation(){
        try{
            Field activityInfo = Activity.class.getDeclaredField("mActivityInfo");
            activityInfo.setAccessible(true);
            ((ActivityInfo)activityInfo.get(this)).screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            activityInfo.setAccessible(false);
            return true;
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void initView(Bundle bundle) {
        titleBar.setGone();
        contentView.setBackgroundResource(R.color.translucent75);
        pkgName = getIntent().getStringExtra("extra_pkg_name");
        appName = getIntent().getStringExtra("extra_app_name");
        trashPath = getIntent().getStringExtra("extra_trash_path");
        trashSize = getIntent().getStringExtra("extra_trash_size");
        isInstall = getIntent().getBooleanExtra("extra_is_install", true);
        // The show event is recorded before either setup runs, so it is logged even if loading the
        // icon fails.
        recordUpEvent(isInstall ? "Install_Dialoge_Show" : "Uninstall_Dialoge_Show");
        if (isInstall) {
            setupInstallNotice();
        } else {
            setupUninstallNotice();
        }
    }


    /**
     * Logs the show message first, then the click message only when a stored user model under
     * user_bean_key has a non-empty user_id; both onCancel and onClean call this before closing.
     */
    public void logLaunchClick() {
        logLaunchShow();
        UserModel userModel = SPHelper.getInstance().getObject("user_bean_key", UserModel.class);
        if (userModel != null && !TextUtils.isEmpty(userModel.user_id)) {
            L.log("AppInstall click launch");
        }
    }

    public void logLaunchShow() {
        L.log("AppInstall show launch");
    }

    /**
     * Fills the Install_Dialoge format string with appName and trashSize, then colors the first
     * occurrence of each in t3. If the formatted text is "Foo left 12 MB" and appName is "Foo",
     * the span covers indices 0 to 3. An empty value, or one not found in the text, is left
     * uncolored.
     */
    private void setupInstallNotice() {
        String noticeString = getString(com.android.skyunion.bonus.R.string.Install_Dialoge, appName, trashSize);
        SpannableString spannableString = new SpannableString(noticeString);
        if (!TextUtils.isEmpty(appName)) {
            int appStartIndex = noticeString.indexOf(appName);
            if (appStartIndex != -1) {
                int appEndIndex = appName.length() + appStartIndex;
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.t3)),
                        appStartIndex, appEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (!TextUtils.isEmpty(trashSize)) {
            // indexOf takes the first match, so if the size text also appears earlier in the
            // message, that earlier spot is the one colored.
            int trashSizeStartIndex = noticeString.indexOf(trashSize);
            if (trashSizeStartIndex != -1) {
                int tashSizeEndIndex = trashSize.length() + trashSizeStartIndex;
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.t3)),
                        trashSizeStartIndex, tashSizeEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        mTvCleanNotice.setText(spannableString);

        // An unknown package makes getApplicationInfo throw; the error is printed and the icon
        // view keeps whatever image it already had.
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(pkgName, 0);
            Drawable icon = ai.loadIcon(pm);
            mIvAppIcon.setImageDrawable(icon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the header image, uses the package name when appName is empty, colors that name the
     * same way as the install notice, and hides the app icon view.
     */
    private void setupUninstallNotice() {
        mIvNotice.setImageResource(com.ikeepapps.android.novasecurity.R.drawable.ic_app_uninstall_notice);
        String appNameOrPackageName;
        if (!TextUtils.isEmpty(appName)) {
            appNameOrPackageName = appName;
        } else {
            appNameOrPackageName = pkgName;
        }
        String noticeString = getString(com.android.skyunion.bonus.R.string.Uninstall_Dialoge, appNameOrPackageName);
        SpannableString spannableString = new SpannableString(noticeString);
        if (!TextUtils.isEmpty(appNameOrPackageName)) {
            int appStartIndex = noticeString.indexOf(appNameOrPackageName);
            if (appStartIndex != -1) {
                int appEndIndex = appNameOrPackageName.length() + appStartIndex;
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.t3)),
                        appStartIndex, appEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        mTvCleanNotice.setText(spannableString);
        mIvAppIcon.setVisibility(View.GONE);
    }

    /**
     * Every close path ends here, including both buttons and both clean callbacks, so the checkbox
     * is saved each time the dialog closes. The zero enter animation and anim_no exit replace the
     * default transition. An error while saving is printed and the activity still finishes.
     */
    @Override
    public void finish() {
        try {
            SPHelper.getInstance().putBoolean(isInstall ? "app_install_no_longer_remind" : "app_uninstall_no_longer_remind", mIvNoLongerRemind.isSelected());
            overridePendingTransition(0, com.ikeepapps.android.novasecurity.R.anim.anim_no);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
    }

    /**
     * Bound to layout_no_longer_remind; toggles the checkbox and recolors its label, t2 when
     * checked and t4 when not. Nothing is stored until finish.
     */
    @OnClick
    public void onLayoutNoLongerRemindClick() {
        if (mIvNoLongerRemind.isSelected()) {
            mIvNoLongerRemind.setSelected(false);
            mTvNoLongerRemind.setTextColor(getResources().getColor(R.color.t4));
        } else {
            mIvNoLongerRemind.setSelected(true);
            mTvNoLongerRemind.setTextColor(getResources().getColor(R.color.t2));
        }
    }

    /**
     * Bound to tv_cancel; closes without deleting anything.
     */
    @OnClick
    public void onCancel() {
        L.log("AppInstall cancel click");
        logLaunchClick();
        finish();
    }

    /**
     * Returns true when the trash file is already gone, the File.delete result for an install
     * notice, and false for an uninstall notice or when delete throws. File.delete removes only a
     * file or an empty directory, so a non-empty folder yields false.
     */
    private boolean deleteTrash() {
        File file = new File(trashPath);
        if (!file.exists()) {
            return true;
        }
        if (isInstall) {
            try {
                return file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Bound to tv_clean. For an install, the deletion runs on an IO thread and the result arrives
     * on the main thread, where onCleanDone or onCleanFailed closes the dialog; the dialog stays
     * open until then. For an uninstall it opens MainActivity with intent_param_mode 4 and closes
     * at once.
     */
    @OnClick
    public void onClean() {
        L.log("AppInstall click ok");
        logLaunchClick();
        recordUpEvent(isInstall ? "Install_Dialoge_Click" : "Uninstall_Dialoge_Click");
        if (isInstall) {
            // An exception thrown inside doClean is delivered to onCleanFailed rather than
            // crashing the app.
            Observable.create((ObservableOnSubscribe<Boolean>) e -> doClean(e))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aBoolean -> onCleanDone(aBoolean),
                            (throwable) -> onCleanFailed(throwable));
        } else {
            recordUserEvent("Launched_App_fromPopUP");
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("intent_param_mode", 4);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    private void doClean(ObservableEmitter<Boolean> e) throws Exception {
        boolean deleted = deleteTrash();
        e.onNext(deleted);
    }

    /**
     * A null result counts as not deleted. The Cleaned toast shows whenever deleteTrash returned
     * true, which covers both a removed file and one that was already missing.
     */
    private void onCleanDone(Object object) throws Exception {
        boolean deleted = false;
        if (object != null) {
            deleted = (Boolean) object;
        }
        if (deleted) {
            ToastUtils.showToast(com.android.skyunion.bonus.R.string.Cleaned);
        }
        finish();
    }

    /**
     * Logs without the throwable and closes, so the user sees no toast.
     */
    private void onCleanFailed(Throwable throwable) throws Exception {
        MLog.error(TAG, "doClean failed");
        finish();
    }
}
