/*
 * Base dialog fragment that inflates a layout from getLayoutId, binds it with ButterKnife and runs
 * subclass setup in a fixed order once the view is created. Every lifecycle callback is pushed
 * into a BehaviorSubject, so bindLifecycle can end Rx streams at the matching fragment event.
 * Either dismiss method notifies a one-shot dismiss listener. show replaces any earlier placement
 * of this instance in the manager and allows state loss.
 */
package com.cylerix.android.keepsafe.ui.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cylerix.android.keepsafe.statistics.UpEventUtil;
import com.syvitia.libs.statistics.IGGAgent;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.ViewColor;
import com.skyunion.android.base.utils.L;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.subjects.BehaviorSubject;

public abstract class BaseDialog extends DialogFragment implements DialogInterface.OnKeyListener {
    /**
     * Set in onCreateView and released in onDetach.
     */
    Unbinder unbinder;

    private DialogInterface.OnDismissListener dismissListener;
    /**
     * BehaviorSubject replays the latest event, so a stream bound mid-lifecycle still sees the
     * current stage.
     */
    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();

    /**
     * show sets isShowing to true and isDismissed to false; nothing in this class changes them
     * afterwards.
     */
    boolean isShowing;
    boolean isDismissed;
    /**
     * Optional view set by subclasses; when present, it gets top padding equal to the status-bar
     * height if the dialog sits at the top edge of the screen.
     */
    private View paddingView;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initData();

    /**
     * 处理 bind 后事件
     */
    protected void initListeners() {

    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void dismiss() {
        // Exceptions from super.dismiss, such as dismissing after state is saved, are swallowed;
        // when one is thrown the listener is not notified.
        try {
            super.dismiss();
            notifyDismiss();
        } catch (Exception e) {}

    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        notifyDismiss();
    }

    private void notifyDismiss() {
        if (dismissListener != null) {
            // The listener receives null as the dialog interface and is then cleared, so it fires
            // at most once even if both dismiss methods run.
            dismissListener.onDismiss(null);
            dismissListener = null;
        }
    }

    public final <T> LifecycleTransformer<T> bindLifecycle() {
        return RxLifecycleAndroid.bindFragment(lifecycleSubject);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NORMAL;
        // Normal style with the DialogStyle theme; setting it in onCreate makes it apply before
        // the dialog is built.
        int theme = R.style.DialogStyle;
        setStyle(style, theme);
        IGGAgent.getInstance().trackEvent(getClass().getName());
        L.log("Upload Screen: ----- " + getClass().getSimpleName() + " -----");
        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    public void recordUpEvent(String des) {
        UpEventUtil.reportEventWithContext(des, getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);

        // initViews runs before bindViews, so it cannot rely on work done in bindViews; initData
        // runs last, after listeners and padding setup.
        initViews();
        bindViews(view);
        initListeners();
        setupPaddingOnLayout(view);
        initData();
    }

    private void setupPaddingOnLayout(final View view) {
        // Without a padding view, no layout listener is registered.
        if (paddingView != null) {
            view.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (view == null || paddingView == null) {
                                return;
                            }
                            // The check repeats on every layout pass until the view's top reaches
                            // screen y 0, then pads once and removes the listener; if the view
                            // never reaches the top, the listener stays registered.
                            int[] location = new int[2];
                            view.getLocationOnScreen(location);

                            // 视图贴在屏幕顶部时加上顶部内边距
                            if (location[1] == 0) {
                                paddingView.setPadding(0,
                                        ViewColor.getStatusBarHeight(BaseDialog.this.getActivity()),
                                        0, 0);

                                // 移除 listener
                                view.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            }

                        }
                    });

        }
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
    }



    @Override
    public void onPause() {
        // Teardown events are emitted before calling super, so bound streams end before the
        // fragment's own teardown runs.
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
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
        // Unbinding after super.onDetach clears the fields bound by ButterKnife.
        unbinder.unbind();
        unbinder = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        View view = createContentView(inflater, container);
        unbinder = ButterKnife.bind(this, view);
        // The dialog already exists by onCreateView; key events go to onKey, which subclasses
        // implement.
        getDialog().setOnKeyListener(this);
        return view;
    }



    public void show( FragmentManager manager) {
        show(manager, "");
    }

    protected View createContentView( LayoutInflater inflater,
           @Nullable ViewGroup container) {
        // Passing the container as root attaches the inflated layout to it whenever the container
        // is non-null.
        return inflater.inflate(getLayoutId(), container);
    }

    protected abstract void bindViews(View view);

    @Override
    public void show(FragmentManager manager, String tag) {
        isDismissed = false;
        isShowing = true;
        if (manager != null) {
            // Removing this fragment and then adding it in a separate transaction lets show be
            // called again on an instance already in the manager.
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    protected void setPaddingView(View paddingView) {
        this.paddingView = paddingView;
    }
}
