/*
 * Connects PowerMsgActivity's annotated fields to views inside a source view. The constructor
 * looks up each id, checks its type, assigns it to the target, and gives six stage views a
 * debouncing click listener that calls onDialogShow. Those six views are kept in this object so
 * unbind can detach their listeners after it clears every target field. Unbinding works once; a
 * second call throws IllegalStateException.
 */
package com.cylerix.android.keepsafe.ui.charge;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.skyunion.android.base.R;
import com.skyunion.android.base.coustom.view.CircleProgressBar;

public class PowerMsgActivity_ViewBinding implements Unbinder {
    /**
     * Becomes null in unbind, which is how a repeated unbind is detected.
     */
    private PowerMsgActivity target;

    /**
     * Kept only so unbind can remove the click listeners from these six views.
     */
    private View imgCharge1View;
    private View tvCharge1View;
    private View imgCharge2View;
    private View tvCharge2View;
    private View imgCharge3View;
    private View tvCharge3View;

    /**
     * Each required lookup throws when the id is missing or the view has the wrong type. The
     * description string names the field or method in that error.
     */
    @UiThread
    public PowerMsgActivity_ViewBinding(PowerMsgActivity target, View source) {
        this.target = target;

        // The imported R is the base library's, so toolbar_back resolves there; the other ids use
        // fully qualified R classes.
        target.back = Utils.findRequiredViewAsType(source, R.id.toolbar_back, "field 'back'", View.class);
        target.progressBar = Utils.findRequiredViewAsType(source, com.ikeepapps.android.novasecurity.R.id.circle_progress_bar, "field 'progressBar'", CircleProgressBar.class);
        target.parentBattery = Utils.findRequiredViewAsType(source, com.cylerix.android.keepsafe.R.id.tv_num, "field 'parentBattery'", TextView.class);
        target.chargeTime = Utils.findRequiredViewAsType(source, com.cylerix.android.keepsafe.R.id.tv_charge, "field 'chargeTime'", TextView.class);
        View view;
        // findRequiredView and castView are called separately here because the same view is also
        // stored and given a listener.
        view = Utils.findRequiredView(source, com.ikeepapps.android.novasecurity.R.id.img_charging_1, "field 'imgCharge1' and method 'onDialogShow'");
        target.imgCharge1 = Utils.castView(view, com.ikeepapps.android.novasecurity.R.id.img_charging_1, "field 'imgCharge1'", ImageView.class);
        imgCharge1View = view;
        // DebouncingOnClickListener drops repeated clicks that come in quick succession before
        // calling doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // All six listeners call the same onDialogShow, which tells the stages apart by
                // view id.
                target.onDialogShow(v);
            }
        });
        view = Utils.findRequiredView(source, com.ikeepapps.android.novasecurity.R.id.tv_normal_charge, "field 'tvCharge1' and method 'onDialogShow'");
        target.tvCharge1 = Utils.castView(view, com.ikeepapps.android.novasecurity.R.id.tv_normal_charge, "field 'tvCharge1'", TextView.class);
        tvCharge1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDialogShow(v);
            }
        });
        view = Utils.findRequiredView(source, com.ikeepapps.android.novasecurity.R.id.img_charging, "field 'imgCharge2' and method 'onDialogShow'");
        target.imgCharge2 = Utils.castView(view, com.ikeepapps.android.novasecurity.R.id.img_charging, "field 'imgCharge2'", ImageView.class);
        imgCharge2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDialogShow(v);
            }
        });
        view = Utils.findRequiredView(source, com.ikeepapps.android.novasecurity.R.id.tv_charging_2, "field 'tvCharge2' and method 'onDialogShow'");
        target.tvCharge2 = Utils.castView(view, com.ikeepapps.android.novasecurity.R.id.tv_charging_2, "field 'tvCharge2'", TextView.class);
        tvCharge2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDialogShow(v);
            }
        });
        view = Utils.findRequiredView(source, com.ikeepapps.android.novasecurity.R.id.img_charging_3, "field 'imgCharge3' and method 'onDialogShow'");
        target.imgCharge3 = Utils.castView(view, com.ikeepapps.android.novasecurity.R.id.img_charging_3, "field 'imgCharge3'", ImageView.class);
        imgCharge3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDialogShow(v);
            }
        });
        view = Utils.findRequiredView(source, com.ikeepapps.android.novasecurity.R.id.tv_turbulent, "field 'tvCharge3' and method 'onDialogShow'");
        target.tvCharge3 = Utils.castView(view, com.ikeepapps.android.novasecurity.R.id.tv_turbulent, "field 'tvCharge3'", TextView.class);
        tvCharge3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDialogShow(v);
            }
        });

        // The remaining views take no clicks, so they are only looked up and assigned.
        target.lyCapacity = Utils.findRequiredViewAsType(source, com.cylerix.android.keepsafe.R.id.ly_capacity, "field 'lyCapacity'", RelativeLayout.class);
        target.health = Utils.findRequiredViewAsType(source, com.cylerix.android.keepsafe.R.id.desc_1, "field 'health'", TextView.class);
        target.capacity = Utils.findRequiredViewAsType(source, com.cylerix.android.keepsafe.R.id.desc_2, "field 'capacity'", TextView.class);
        target.temperature = Utils.findRequiredViewAsType(source, com.cylerix.android.keepsafe.R.id.desc_3, "field 'temperature'", TextView.class);
        target.voltage = Utils.findRequiredViewAsType(source, com.cylerix.android.keepsafe.R.id.desc_4, "field 'voltage'", TextView.class);
        target.tvCharge = Utils.findRequiredViewAsType(source, com.cylerix.android.keepsafe.R.id.tv_charging, "field 'tvCharge'", TextView.class);
        target.vgCharging = Utils.findRequiredViewAsType(source, com.cylerix.android.keepsafe.R.id.vg_charging, "field 'vgCharging'", LinearLayout.class);
        target.vgUsing = Utils.findRequiredViewAsType(source, com.cylerix.android.keepsafe.R.id.vg_using, "field 'vgUsing'", LinearLayout.class);
        target.txvWeb = Utils.findRequiredViewAsType(source, com.cylerix.android.keepsafe.R.id.txv_web, "field 'txvWeb'", TextView.class);
        target.txvVideo = Utils.findRequiredViewAsType(source, com.cylerix.android.keepsafe.R.id.txv_video, "field 'txvVideo'", TextView.class);
        target.txvPhone = Utils.findRequiredViewAsType(source, com.cylerix.android.keepsafe.R.id.txv_phone, "field 'txvPhone'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PowerMsgActivity target = this.target;
        // Clearing target first makes a second unbind fail at once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to its views; code in the activity
        // that may run later must check these fields for null.
        target.back = null;
        target.progressBar = null;
        target.parentBattery = null;
        target.chargeTime = null;
        target.imgCharge1 = null;
        target.tvCharge1 = null;
        target.imgCharge2 = null;
        target.tvCharge2 = null;
        target.imgCharge3 = null;
        target.tvCharge3 = null;
        target.lyCapacity = null;
        target.health = null;
        target.capacity = null;
        target.temperature = null;
        target.voltage = null;
        target.tvCharge = null;
        target.vgCharging = null;
        target.vgUsing = null;
        target.txvWeb = null;
        target.txvVideo = null;
        target.txvPhone = null;

        // The anonymous listeners hold the target, so removing them stops these views from keeping
        // the activity reachable.
        imgCharge1View.setOnClickListener(null);
        imgCharge1View = null;
        tvCharge1View.setOnClickListener(null);
        tvCharge1View = null;
        imgCharge2View.setOnClickListener(null);
        imgCharge2View = null;
        tvCharge2View.setOnClickListener(null);
        tvCharge2View = null;
        imgCharge3View.setOnClickListener(null);
        imgCharge3View = null;
        tvCharge3View.setOnClickListener(null);
        tvCharge3View = null;
    }
}
