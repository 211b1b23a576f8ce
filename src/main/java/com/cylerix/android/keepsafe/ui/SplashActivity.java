/*
 * Launch screen: it fades in the app name and description, records launch and first-run
 * statistics, fetches a user id when none is stored, starts the local-app service and ads, then
 * calls checkPrivacyPolicy. If the stored agreement flag is set, the screen waits 1800 ms and
 * opens MainActivity; otherwise it waits 500 ms and shows a privacy-policy panel whose button
 * stores the agreement and opens MainActivity. onRestart repeats the check, onResume refreshes the
 * home-screen widgets, and onStop cancels the panel's fade.
 */
package com.cylerix.android.keepsafe.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.cylerix.android.keepsafe.R;
import com.cylerix.android.keepsafe.constants.Constants;
import com.cylerix.android.keepsafe.data.DataManager;
import com.cylerix.android.keepsafe.lock.service.LoadLocalAppService;
import com.cylerix.android.keepsafe.provider.AccelerateProvider;
import com.cylerix.android.keepsafe.provider.AccelerateProviderLong;
import com.cylerix.android.keepsafe.provider.TrashCleanProvider;
import com.cylerix.android.keepsafe.push.PushManage;
import com.cylerix.android.keepsafe.service.KeepLiveService;
import com.cylerix.android.keepsafe.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.statistics.UserEventUtil;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.ui.browser.BrowserWebActivity;
import com.cylerix.android.keepsafe.ui.home.MainActivity;
import com.cylerix.android.keepsafe.util.AdManager;
import com.cylerix.android.keepsafe.util.CleanPermissionHelper;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.common.UserModel;
import com.skyunion.android.base.net.model.ResponseModel;
import com.skyunion.android.base.service.DaemonEnv;
import com.skyunion.android.base.utils.CommonUtil;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.SPHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SplashActivity extends BaseActivity {
    final String TAG = "SplashActivity";
    @BindView(R.id.tv_app_name)
    TextView mTvAppName;
    @BindView(R.id.tv_splash_desc)
    TextView mTvSplashDesc;
    @BindView(R.id.privacy_policy_view_stub)
    ViewStub mPrivacyPolicyViewStub;
    /**
     * Inflated from the stub on the first showPrivacyPolicy and reused afterwards, since a
     * ViewStub can be inflated only once.
     */
    View privacyPolicyView;
    /**
     * True on the first launch that shows this screen; initData clears the stored flag but keeps
     * this field, so openSettings on that same screen still records the first-time events.
     */
    boolean isFirstReport = true;
    Animation fadeAnimation;
    // 是否点击体验
    private boolean isStartClicked = false;

    @Override
    protected void initExtra() {
    }

    @Override
    protected void onAfterCreate() {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen re-runs the agreement check, so the user is either sent on or
        // shown the panel again.
        checkPrivacyPolicy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!CommonUtil.isDaemonDisabled()) {
            DaemonEnv.startService(KeepLiveService.class, SplashActivity.class.getName() + " -> onResume()");
        }
        refreshWidgets();
    }

    @Override
    protected void onStop() {
        super.onStop();
        cancelFadeAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    
    /**
     * Only on API level 26, and only for a translucent or floating window, this resets the
     * activity's screen orientation to unspecified through reflection.
     */
    protected void fixOrientationIfNeeded() {
        if (Build.VERSION.SDK_INT == 26 && isTranslucentWindow()) {
            clearScreenOrientation();
        }
    }

    private boolean isTranslucentWindow() {
        boolean isTranslucent = false;
        try {
            // Reads the framework's internal Window attribute array and passes the styled values
            // to the hidden static ActivityInfo.isTranslucentOrFloating; any reflection failure
            // leaves the answer false.
            Class clazz = Class.forName("com.android.internal.R$styleable");
            Field field = clazz.getField("Window");

            int[] styleableWindow = (int[]) field.get(null);
            TypedArray typedArray = obtainStyledAttributes(styleableWindow);
            Method isTranslucentOrFloating = ActivityInfo.class
                    .getMethod("isTranslucentOrFloating", new Class[]{TypedArray.class});
            isTranslucentOrFloating.setAccessible(true);
            isTranslucent = (boolean) isTranslucentOrFloating
                    .invoke(null, new Object[]{typedArray});
            typedArray.recycle();
            isTranslucentOrFloating.setAccessible(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucent;
    }

    private boolean clearScreenOrientation() {
        try {
            Field mActivityInfoField = Activity.class.getDeclaredField("mActivityInfo");
            mActivityInfoField.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) mActivityInfoField.get(this);
            // -1 is ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, written straight into the
            // Activity's private mActivityInfo field.
            activityInfo.screenOrientation = -1;
            mActivityInfoField.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return com.ikeepapps.android.novasecurity.R.layout.activity_splash;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        Constants.isLaunched = true;
        recordUpEvent("ABTest_Init");
        com.android.skyunion.statistics.Constants.appLaunched = true;
        // Only a start carrying the launcher category counts as an icon launch: LAUNCH_COUNT goes
        // up by one, e.g. 4 to 5, and one Launched_App event is logged, with the break preventing
        // a second count.
        if (getIntent() != null && getIntent().getCategories() != null) {
            for (String category : getIntent().getCategories()) {
                if (Intent.CATEGORY_LAUNCHER.equals(category)) {
                    long value = SPHelper.getInstance().getLong("LAUNCH_COUNT", 0L);
                    SPHelper.getInstance().putLong("LAUNCH_COUNT", ++value);
                    UserEventUtil.logSubBehavior("Launched_App", "fromICON");
                    break;
                }
            }
        }
        titleBar.setVisibility(View.GONE);
        // Both texts start invisible and fade in over 800 ms, the title from 600 ms and the
        // description from 900 ms, so both are fully shown by about 1700 ms.
        mTvAppName.setAlpha(0f);
        mTvSplashDesc.setAlpha(0f);
        BaseApp.postDelayed(this::startTitleAnimation, 600);
        BaseApp.postDelayed(this::startDescAnimation, 900);
        // The temperature unit is chosen once, on the first launch with no stored setting. The
        // locale's country code is lower-cased and matched against the listed codes, so a US
        // locale gives "us" and Fahrenheit, while e.g. "de" falls to Celsius.
        if (SPHelper.getInstance().getString("Temperature_setting", null) == null) {
            String country = getResources().getConfiguration().locale.getCountry().toLowerCase();
            switch (country) {
                case "ky":
                case "pw":
                case "cym":
                case "us":
                case "usa":
                case "bz":
                case "bhs":
                case "plw":

                case "blz":
                case "bs":
                    SPHelper.getInstance().putString("Temperature_setting", "Temperature_F");
                    break;
                default:
                    SPHelper.getInstance().putString("Temperature_setting", "Temperature_C");
                    break;
            }
        }
        // IS_NEW_BEE defaults to true and is cleared here, so NewUser_Active is recorded only on
        // the first run.
        boolean isNewBee = SPHelper.getInstance().getBoolean("IS_NEW_BEE", true);
        if (isNewBee) {
            SPHelper.getInstance().putBoolean("IS_NEW_BEE", false);
            recordUserEvent("NewUser_Active");
        }
    }

    private void startTitleAnimation() {
        Animator animator = ObjectAnimator.ofFloat(mTvAppName, "alpha", 0f, 1f);
        animator.setDuration(800);
        try {
            animator.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startDescAnimation() {
        Animator animator = ObjectAnimator.ofFloat(mTvSplashDesc, "alpha", 0f, 1f);
        animator.setDuration(800);
        try {
            animator.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        // The first-show flag is read and cleared together, so First_loadingpage_show is sent only
        // once across launches.
        isFirstReport = SPHelper.getInstance().getBoolean("is_first_report_splash", true);
        if (isFirstReport) {
            SPHelper.getInstance().putBoolean("is_first_report_splash", false);
            recordUpEvent("First_loadingpage_show");
        }
        fetchUserId();
        if (getIntent() != null) {
            getIntent().getBooleanExtra("is_from_fcm", false);
        }
        // On API 26 and above LoadLocalAppService is started as a foreground service; below that
        // it is started as a plain service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(getApplicationContext(),
                    LoadLocalAppService.class));
        } else {
            startService(new Intent(getApplicationContext(), LoadLocalAppService.class));
        }
        AdManager.instance.initAds();
        checkPrivacyPolicy();
    }

    /**
     * 获取user id
     */
    private void fetchUserId() {
        // 检测用户信息，没有则从服务器获取用户信息
        UserModel userModel = SPHelper.getInstance().getObject("user_bean_key", UserModel.class);
        // The server is asked only when no user is stored or its id is empty; the request runs on
        // the io scheduler and the result is handled on the main thread.
        if (userModel == null || TextUtils.isEmpty(userModel.user_id)) {
            L.log(TAG, "net getSnid");
            DataManager.getInstance().getUserInfo()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(res -> saveUserInfo(res)
                            ,
                            e -> onUserIdError(e));
        }
    }

    // 保存用户信息
    private static void saveUserInfo(ResponseModel<UserModel> res) throws Exception {
        // A response without data or with an empty id is ignored, leaving nothing stored, so the
        // next fetchUserId asks again.
        if (res.data != null && !TextUtils.isEmpty(res.data.user_id)) {
            SPHelper.getInstance().putObject("user_bean_key", res.data);
            // 设置userid
            UpEventUtil.setUserId(res.data.user_id);
            //fcm 上传token
            String push_token = SPHelper.getInstance().getString("push_token", (String) null);
            PushManage.getInstance().uploadToken(push_token);
        }
    }

    /**
     * Errors are only logged; nothing retries until initData runs fetchUserId again.
     */
    private void onUserIdError(Throwable e) throws Exception {
        L.log(TAG, "getSnid err = " + e.getMessage());
    }

    private void refreshWidgets() {
        // One intent is reused: setClass changes its target before each broadcast, so each of the
        // three widget providers gets its own refresh.
        Intent widgetIntent = new Intent("android.appwidget.action.APPWIDGET_REFRESH");
        widgetIntent.setClass(getApplicationContext(), AccelerateProvider.class);
        sendBroadcast(widgetIntent);
        widgetIntent.setClass(getApplicationContext(), TrashCleanProvider.class);
        sendBroadcast(widgetIntent);
        widgetIntent.setClass(getApplicationContext(), AccelerateProviderLong.class);
        sendBroadcast(widgetIntent);
    }

    @SuppressLint("CheckResult")
    private void checkPrivacyPolicy() {
        // Observable.just reads the flag on the calling thread, while the filter and its sleeps
        // run on the io scheduler. The filter handles the agreed case itself and drops it, so the
        // subscriber sees only false and shows the panel.
        Observable.just(SPHelper.getInstance().getBoolean("is_agreed_privacy_policy",
                false))
                .compose(bindToLifecycle())
                .filter((Predicate<Boolean>) b -> checkAgreement(b))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> onAgreementChecked(b),
                        e -> ignoreError(e));
    }

    /**
     * Agreed: records the start event, holds the io thread for 1800 ms, opens MainActivity and
     * returns false. Not agreed: records the install event, calls
     * CleanPermissionHelper.needAutoStartPermission, waits 500 ms and returns true, so the panel
     * is shown.
     */
    private boolean checkAgreement(Boolean agree) throws Exception {
        if (agree) {
            recordUpEvent("Start_SplashScreen_Show");
            Thread.sleep(1800);
            goToMain();
            return false;
        } else {
            recordUpEvent("Install_SplashScreen_Show");
            CleanPermissionHelper.needAutoStartPermission();
            Thread.sleep(500);
            return true;
        }
    }

    private static void ignoreError(Throwable e) throws Exception {
        e.printStackTrace();
    }

    private void onAgreementChecked(Boolean agree) throws Exception {
        showPrivacyPolicy();
    }


    private void goToMain() {
        Intent intent = new Intent();
        intent.setClass(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back in MainActivity does not
        // return here.
        finish();
    }

    private void showPrivacyPolicy() {
        if (privacyPolicyView == null) {
            // The stub is inflated only on the first call; later calls, e.g. after onRestart,
            // reuse the view.
            privacyPolicyView = mPrivacyPolicyViewStub.inflate();
        }
        FrameLayout start_btn = (FrameLayout) privacyPolicyView.findViewById(R.id.start_btn);
        TextView textView = (TextView) privacyPolicyView.findViewById(R.id.txt_privacy_policy);
        setupPolicyLinks(textView);
        // The links and the click listener are set again on each call, replacing the earlier ones,
        // and the panel fades in over 1500 ms.
        start_btn.setOnClickListener(this::openSettings);
        fadeView(privacyPolicyView, 0f, 1f, 1500);
    }

    private void openSettings(View view) {
        // 防止重复点击
        if (isStartClicked) {
            return;
        }
        isStartClicked = true;
        goToMain();
        recordUpEvent("Welcome_ExperienceNow_Click");
        // Storing the agreement sends later launches down the 1800 ms path straight to
        // MainActivity.
        SPHelper.getInstance().putBoolean("is_agreed_privacy_policy", true);
        // The first-launch continue and home events are recorded only when this screen was the
        // first splash shown.
        if (isFirstReport) {
            recordUpEvent("First_loadingpage_continue_click");
            recordUpEvent("First_homepage_show");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void setupPolicyLinks(TextView view) {
        // The confirmation text is formatted with both link names, and each name's first
        // occurrence becomes a colored clickable span, so both names must appear in it; e.g. a
        // 14-character name at index 9 spans 9 to 23.
        final String strPrivacy = getString(com.android.skyunion.bonus.R.string.PrivatePolicy);
        final String strTerms = getString(com.android.skyunion.bonus.R.string.TermsOfService);
        String htmlText = getString(com.android.skyunion.bonus.R.string.home_firstpage_confirm,
                strPrivacy, strTerms);
        // Records the click and opens the terms page in BrowserWebActivity using the application
        // context.
        ClickableSpan terms = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                recordUpEvent("Welcome_TermsOfService_Click");
                BrowserWebActivity.start(BaseApp.getInstance().getContext(),
                        getString(com.android.skyunion.bonus.R.string.TermsOfService),
                        "http://company.example/terms-service.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                int color = getResources().getColor(com.cylerix.android.battery.R.color.t8);
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                recordUpEvent("First_loadingpage_protocol_click");
                BrowserWebActivity.start(BaseApp.getInstance().getContext(),
                        getString(com.android.skyunion.bonus.R.string.PrivatePolicy),
                        "http://company.example/privacy-policy.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                int color = getResources().getColor(com.cylerix.android.battery.R.color.t8);
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        };
        int privacyStart = htmlText.indexOf(strPrivacy);
        int privacyEnd = privacyStart + strPrivacy.length();
        int termsStart = htmlText.indexOf(strTerms);
        int termsEnd = termsStart + strTerms.length();
        SpannableStringBuilder htmlSpan = new SpannableStringBuilder(htmlText);
        // 设置字体颜色
        htmlSpan.setSpan(new ForegroundColorSpan(getResources().getColor(com.cylerix.android.battery.R.color.t8)),
                privacyStart, privacyEnd,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        htmlSpan.setSpan(privacy, privacyStart, privacyEnd,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        htmlSpan.setSpan(new ForegroundColorSpan(getResources().getColor(com.cylerix.android.battery.R.color.t8)),
                termsStart, termsEnd,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        htmlSpan.setSpan(terms, termsStart, termsEnd,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the links
        // would only be colored.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(htmlSpan);
    }

    public void fadeView(View hover, float start, float end, long duration) {
        // The animation is stored in fadeAnimation so that cancelFadeAnimation, run from onStop,
        // can stop it; nothing starts once the screen is finishing.
        if (isFinishing()) {
            return;
        }
        fadeAnimation = new AlphaAnimation(start, end);
        fadeAnimation.setDuration(duration);
        hover.startAnimation(fadeAnimation);
    }

    public void cancelFadeAnimation() {
        if (fadeAnimation != null) {
            fadeAnimation.cancel();
            fadeAnimation = null;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

}
