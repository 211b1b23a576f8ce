/*
 * Connects the fragment's annotated view fields to the inflated layout, routes clicks on the
 * switch and reset buttons to SettingLockFragment.onClick, and undoes all of it in unbind. Each
 * lookup goes through a findRequired helper, which throws with the quoted field description if an
 * id is missing or has the wrong type. DebouncingOnClickListener ignores a click that arrives
 * while an earlier one is still being handled.
 */
package com.cylerix.android.keepsafe.lock.ui.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.cylerix.android.keepsafe.R;
import com.cylerix.android.keepsafe.lock.widget.GestureUnLockView;
import com.cylerix.android.keepsafe.lock.widget.NumberUnLockView;

public class SettingLockFragment_ViewBinding implements Unbinder {
    /**
     * Held until unbind; a null value marks the bindings as already cleared.
     */
    private SettingLockFragment target;

    /**
     * Kept only so that unbind can remove the click listeners.
     */
    private View switchLockTypeView;
    private View resetPswView;

    @UiThread
    public SettingLockFragment_ViewBinding(final SettingLockFragment target, View source) {
        this.target = target;
        target.mTextTip = Utils.findRequiredViewAsType(source, R.id.setting_tip, "field 'mTextTip'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.switch_lock_type, "field 'mSwitchLockType' and method 'onClick'");
        target.mSwitchLockType = Utils.castView(view, R.id.switch_lock_type, "field 'mSwitchLockType'", ImageView.class);
        switchLockTypeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        View view1 = Utils.findRequiredView(source, R.id.reset_psw, "field 'mResetButton' and method 'onClick'");
        target.mResetButton = Utils.castView(view1, R.id.reset_psw, "field 'mResetButton'", TextView.class);
        resetPswView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.mStep1 = Utils.findRequiredViewAsType(source, R.id.setp_1, "field 'mStep1'", TextView.class);
        target.mStep2 = Utils.findRequiredViewAsType(source, R.id.setp_2, "field 'mStep2'", ImageView.class);
        target.stepLine = Utils.findRequiredViewAsType(source, R.id.step_line, "field 'stepLine'", TextView.class);
        target.icon = Utils.findRequiredViewAsType(source, R.id.app_icon, "field 'icon'", ImageView.class);
        target.mNumberUnLockView = Utils.findRequiredViewAsType(source, R.id.number_unlock_view, "field 'mNumberUnLockView'", NumberUnLockView.class);
        target.mGestureUnLockView = Utils.findRequiredViewAsType(source, R.id.gesture_unlock_view, "field 'mGestureUnLockView'", GestureUnLockView.class);
        target.icProgress = Utils.findRequiredViewAsType(source, R.id.ic_progress, "field 'icProgress'", ImageView.class);
        target.lyLoading = Utils.findRequiredViewAsType(source, R.id.ly_loading, "field 'lyLoading'", RelativeLayout.class);
        target.anim = Utils.findRequiredViewAsType(source, R.id.lottie_anim, "field 'anim'", LottieAnimationView.class);
    }

    /**
     * A second call throws IllegalStateException. After unbind, every bound field of the fragment
     * is null, which is why the fragment checks anim for null in its delayed finishing code.
     */
    @Override
    @CallSuper
    public void unbind() {
        SettingLockFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTextTip = null;
        target.mSwitchLockType = null;
        target.mResetButton = null;
        target.mStep1 = null;
        target.mStep2 = null;
        target.stepLine = null;
        target.icon = null;
        target.mNumberUnLockView = null;
        target.mGestureUnLockView = null;
        target.icProgress = null;
        target.lyLoading = null;
        target.anim = null;

        // Removing the listeners stops the buttons from holding a reference to the fragment.
        switchLockTypeView.setOnClickListener(null);
        switchLockTypeView = null;
        resetPswView.setOnClickListener(null);
        resetPswView = null;
    }
}
