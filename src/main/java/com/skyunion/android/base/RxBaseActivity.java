package com.skyunion.android.base;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.skyunion.statistics.UpEventUtil;
import com.skyunion.android.base.common.dialog.CommonDialog;
import com.skyunion.android.base.coustom.view.ITitleBar;
import com.skyunion.android.base.coustom.view.PTitleBarView;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;
import com.skyunion.android.base.utils.PermissionsHelper;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Base screen: an AppCompatActivity whose lifecycle feeds RxLifecycle, laid out as a status-bar
 * spacer and a {@link PTitleBarView} above the subclass layout ({@link #getLayoutId()}).
 * onCreate calls the hooks in this order: initWindow, initExtra, (content view, ButterKnife),
 * initStatusBar, initTitleBar, initPresenter, initView(Bundle), initViews, initListener,
 * initEvent, initObserver, initData, loadData, initOther, onAfterCreate. onDestroy calls onRelease.
 */
public abstract class RxBaseActivity extends AppCompatActivity
        implements LifecycleProvider<ActivityEvent>, IBaseLifecycleView, ITitleBar,
        RationaleListener, PermissionListener {

    public static final int REQUEST_CODE_STORAGE = 10001;

    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();
    private Unbinder unbinder;
    private View rewardLoadingView;

    /** Root of the base layout: header (status bar + title bar) above the content. */
    protected LinearLayout rootLayout;
    protected LinearLayout headerView;
    protected View statusBarView;
    protected PTitleBarView titleBar;
    /** Holds the subclass layout. */
    protected FrameLayout contentView;
    /** Dialog a screen keeps while it is shown (permission hints and the like). */
    protected CommonDialog commonDialog;
    /** Portrait only unless a subclass clears it in initWindow (translucent screens must). */
    protected boolean lockOrientation = true;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initWindow();
        if (lockOrientation && Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(ActivityEvent.CREATE);
        ActivityManager.getInstance().add(this);
        initExtra();
        setContentView(buildBaseLayout());
        unbinder = ButterKnife.bind(this);
        initStatusBar();
        initTitleBar();
        initPresenter();
        initView(savedInstanceState);
        initViews();
        initListener();
        initEvent();
        initObserver();
        initData();
        loadData();
        initOther();
        onAfterCreate();
    }

    private View buildBaseLayout() {
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        headerView = new LinearLayout(this);
        headerView.setOrientation(LinearLayout.VERTICAL);
        int primary = themeColorPrimary();
        statusBarView = new View(this);
        statusBarView.setBackgroundColor(primary);
        headerView.addView(statusBarView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewColor.getStatusBarHeight(this)));
        titleBar = new PTitleBarView(this);
        titleBar.setBackgroundColor(primary);
        headerView.addView(titleBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootLayout.addView(headerView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView = new FrameLayout(this);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            LayoutInflater.from(this).inflate(layoutId, contentView, true);
        }
        rootLayout.addView(contentView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return rootLayout;
    }

    private int themeColorPrimary() {
        TypedArray a = obtainStyledAttributes(new int[]{androidx.appcompat.R.attr.colorPrimary});
        try {
            return a.getColor(0, Color.parseColor("#2D6BF3"));
        } finally {
            a.recycle();
        }
    }

    // ---- hooks, in the order onCreate calls them ----

    /** Window flags and orientation, before the content view exists. */
    protected void initWindow() {
    }

    /** Reads the intent extras. */
    protected void initExtra() {
    }

    /** Draws the page under a transparent status bar; the spacer view takes the bar's colour. */
    protected void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        if (statusBarView != null) {
            statusBarView.getLayoutParams().height = ViewColor.getStatusBarHeight(this);
            statusBarView.requestLayout();
        }
    }

    /** Shows the title bar with its back arrow; clicks come back to this screen. */
    protected void initTitleBar() {
        if (titleBar != null) {
            titleBar.setVisibility(View.VISIBLE);
            titleBar.setTitleBar(this);
        }
    }

    protected void initPresenter() {
    }

    protected void initView(Bundle savedInstanceState) {
    }

    /** Second view step, after initView(Bundle). */
    protected void initViews() {
    }

    protected void initListener() {
    }

    /** Second listener step (events of child views), after initListener. */
    protected void initEvent() {
    }

    /** Subscriptions to the event bus and other observables. */
    protected void initObserver() {
    }

    protected void initData() {
    }

    protected void loadData() {
    }

    protected void initOther() {
    }

    /** Last step of onCreate. */
    protected void onAfterCreate() {
    }

    /** Frees the screen's resources; called from onDestroy. */
    protected void onRelease() {
    }

    // ---- lifecycle ----

    @Override
    @CallSuper
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    @CallSuper
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @Override
    @CallSuper
    protected void onPause() {
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    @CallSuper
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    @CallSuper
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        onRelease();
        if (commonDialog != null && commonDialog.isShowing()) {
            commonDialog.dismissAllowingStateLoss();
        }
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        ActivityManager.getInstance().remove(this);
        super.onDestroy();
    }

    @NonNull
    @Override
    public final Observable<ActivityEvent> lifecycle() {
        return lifecycleSubject.hide();
    }

    @NonNull
    @Override
    public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull ActivityEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @NonNull
    @Override
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycleAndroid.bindActivity(lifecycleSubject);
    }

    // ---- look ----

    public void setStatusBarColor(@ColorRes int colorRes) {
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(ContextCompat.getColor(this, colorRes));
        }
    }

    public void setTitleBarColor(@ColorRes int colorRes) {
        if (titleBar != null) {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, colorRes));
        }
    }

    /** Status bar and title bar in one colour. */
    public void setThemeColor(@ColorRes int colorRes) {
        setStatusBarColor(colorRes);
        setTitleBarColor(colorRes);
    }

    /** A spinner over the page while a rewarded ad loads; touches are swallowed. */
    public void showRewardLoading() {
        if (isFinishing()) {
            return;
        }
        if (rewardLoadingView == null) {
            FrameLayout overlay = new FrameLayout(this);
            overlay.setBackgroundColor(0x66000000);
            overlay.setClickable(true);
            overlay.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            ((ViewGroup) getWindow().getDecorView()).addView(overlay, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rewardLoadingView = overlay;
        }
        rewardLoadingView.setVisibility(View.VISIBLE);
    }

    public void hideRewardLoading() {
        if (rewardLoadingView != null) {
            ((ViewGroup) getWindow().getDecorView()).removeView(rewardLoadingView);
            rewardLoadingView = null;
        }
    }

    // ---- navigation and analytics ----

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /** Reports a screen or click event to analytics. */
    public void logEvent(String event) {
        UpEventUtil.sendEvent(event);
    }

    /** Leaves the app. */
    public void exit() {
        BaseApp.getInstance().exit();
    }

    public Activity getPermissionHost() {
        return this;
    }

    // ---- title bar clicks (ITitleBar) ----

    /** Back arrow of the title bar. */
    public void onBackClick() {
        logEvent(getClass().getSimpleName() + "_Back");
    }

    @Override
    public void onClickBack() {
        onBackClick();
    }

    @Override
    public void onClickTitle() {
    }

    @Override
    public void onClickRightIcon() {
    }

    @Override
    public void onClickRightBtn() {
    }

    @Override
    public void onClickMenu() {
    }

    @Override
    public void onSwitchChanged(boolean checked) {
    }

    // ---- permissions (AndPermission) ----

    public boolean hasStoragePermission() {
        return PermissionsHelper.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Asks for the storage permissions unless they are granted already. */
    public void requestPermission() {
        requestPermissions(REQUEST_CODE_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Runtime request: granted ones go to onSucceed at once; when the system advises it, the
     * rationale is shown first and the request goes on when the user accepts it.
     */
    public void requestPermissions(int requestCode, String... permissions) {
        if (PermissionsHelper.hasPermissions(this, permissions)) {
            onSucceed(requestCode, Arrays.asList(permissions));
            return;
        }
        boolean explain = false;
        for (String permission : permissions) {
            explain |= ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }
        if (!explain) {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
            return;
        }
        showRequestPermissionRationale(requestCode, new Rationale() {
            @Override
            public void resume() {
                ActivityCompat.requestPermissions(RxBaseActivity.this, permissions, requestCode);
            }

            @Override
            public void cancel() {
                onFailed(requestCode, Arrays.asList(permissions));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (permissions.length == 0) {
            return;
        }
        if (denied.isEmpty()) {
            onSucceed(requestCode, granted);
        } else {
            onFailed(requestCode, denied);
        }
    }

    public RationaleListener getRationaleListener() {
        return this;
    }

    @Override
    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
        if (isFinishing()) {
            rationale.cancel();
            return;
        }
        AndPermission.rationaleDialog(this, rationale).show();
    }

    @Override
    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
        onPermissionsGranted(requestCode, grantPermissions);
    }

    @Override
    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
        onPermissionsDenied(requestCode, deniedPermissions);
    }

    public void onPermissionsGranted(int requestCode, List<String> grantPermissions) {
    }

    public void onPermissionsDenied(int requestCode, List<String> deniedPermissions) {
    }
}
