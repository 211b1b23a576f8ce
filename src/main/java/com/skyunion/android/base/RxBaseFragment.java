package com.skyunion.android.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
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
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.skyunion.statistics.UpEventUtil;
import com.skyunion.android.base.coustom.view.ITitleBar;
import com.skyunion.android.base.coustom.view.PTitleBarView;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Base fragment: lifecycle events feed RxLifecycle; the view is a status-bar spacer and a title
 * bar (both hidden until initStatusBar/initTitleBar) above {@link #getLayoutId()} with a loading
 * spinner on top. onViewCreated calls initView(View, Bundle), initListener, initData. Visibility
 * changes (resume/pause, hidden, user-visible hint) are reported once each to onVisible/onInvisible.
 */
public abstract class RxBaseFragment extends Fragment
        implements LifecycleProvider<FragmentEvent>, IBaseLifecycleView, ITitleBar,
        RationaleListener, PermissionListener {

    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();
    private Unbinder unbinder;
    private boolean visible;

    protected View rootView;
    protected View statusBarView;
    protected PTitleBarView titleBar;
    protected FrameLayout contentView;
    protected View loadingView;
    /** Records which page is in front and since when. */
    protected final LifecycleHelper lifecycleHelper = new LifecycleHelper();

    public abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        statusBarView = new View(inflater.getContext());
        statusBarView.setVisibility(View.GONE);
        root.addView(statusBarView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewColor.getStatusBarHeight(inflater.getContext())));
        titleBar = new PTitleBarView(inflater.getContext());
        titleBar.setVisibility(View.GONE);
        root.addView(titleBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout frame = new FrameLayout(inflater.getContext());
        contentView = new FrameLayout(inflater.getContext());
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            inflater.inflate(layoutId, contentView, true);
        }
        frame.addView(contentView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout loading = new FrameLayout(inflater.getContext());
        loading.addView(new ProgressBar(inflater.getContext()), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loading.setClickable(true);
        loading.setVisibility(View.GONE);
        frame.addView(loading, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingView = loading;
        root.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        rootView = root;
        return root;
    }

    @Override
    @CallSuper
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
        unbinder = ButterKnife.bind(this, view);
        initView(view, savedInstanceState);
        initListener();
        initData();
    }

    // ---- hooks ----

    public void initView(View view, Bundle savedInstanceState) {
    }

    public void initListener() {
    }

    public void initData() {
    }

    public void loadData() {
    }

    /** The page came to the user's eye. */
    public void onVisible() {
    }

    /** The page left the user's eye. */
    public void onInvisible() {
    }

    /**
     * Shows the title bar; its clicks come back to this fragment. A page of a screen that shows its
     * own title bar (a pager's page) keeps its bar hidden, so the screen has one.
     */
    protected void initTitleBar() {
        if (titleBar != null && !hostShowsTitleBar()) {
            titleBar.setVisibility(View.VISIBLE);
            titleBar.setTitleBar(this);
        }
    }

    /** Shows the spacer that keeps the page below a transparent status bar, unless the screen has it. */
    protected void initStatusBar() {
        if (statusBarView != null && !hostShowsTitleBar()) {
            statusBarView.setVisibility(View.VISIBLE);
        }
    }

    private boolean hostShowsTitleBar() {
        FragmentActivity host = getActivity();
        return host instanceof RxBaseActivity && ((RxBaseActivity) host).titleBar != null
                && ((RxBaseActivity) host).titleBar.getVisibility() == View.VISIBLE;
    }

    // ---- look ----

    public void setStatusBarColor(@ColorRes int colorRes) {
        if (statusBarView != null && getContext() != null) {
            statusBarView.setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
        }
    }

    public void setTitleBarColor(@ColorRes int colorRes) {
        if (titleBar != null && getContext() != null) {
            titleBar.setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
        }
    }

    public void setThemeColor(@ColorRes int colorRes) {
        setStatusBarColor(colorRes);
        setTitleBarColor(colorRes);
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showContent() {
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    // ---- lifecycle ----

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public void onAttach(@NonNull android.content.Context context) {
        super.onAttach(context);
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
        lifecycleHelper.onResume(this);
        updateVisible();
    }

    @Override
    public void onPause() {
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
        updateVisible();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisible();
    }

    private void updateVisible() {
        boolean now = isResumed() && !isHidden() && getUserVisibleHint();
        if (now != visible) {
            visible = now;
            if (now) {
                onVisible();
            } else {
                onInvisible();
            }
        }
    }

    public boolean isPageVisible() {
        return visible;
    }

    @NonNull
    @Override
    public final Observable<FragmentEvent> lifecycle() {
        return lifecycleSubject.hide();
    }

    @NonNull
    @Override
    public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull FragmentEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @NonNull
    @Override
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycleAndroid.bindFragment(lifecycleSubject);
    }

    // ---- navigation and analytics ----

    public void openActivity(Class<?> cls) {
        if (getActivity() != null) {
            startActivity(new Intent(getActivity(), cls));
        }
    }

    public void logEvent(String event) {
        UpEventUtil.sendEvent(event);
    }

    public void goBack() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    public void exit() {
        BaseApp.getInstance().exit();
    }

    public Activity getPermissionHost() {
        return getActivity();
    }

    // ---- title bar clicks ----

    @Override
    public void onClickBack() {
        goBack();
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

    // ---- permissions ----

    public RationaleListener getRationaleListener() {
        return this;
    }

    @Override
    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
        if (getContext() == null) {
            rationale.cancel();
            return;
        }
        AndPermission.rationaleDialog(getContext(), rationale).show();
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

    /** Which fragment page is in front and since when (elapsed realtime). */
    public static class LifecycleHelper {
        private String currentPage;
        private long resumedAt;

        public void onResume(Fragment fragment) {
            currentPage = fragment.getClass().getSimpleName();
            resumedAt = SystemClock.elapsedRealtime();
        }

        public String getCurrentPage() {
            return currentPage;
        }

        public long getResumedAt() {
            return resumedAt;
        }
    }
}
