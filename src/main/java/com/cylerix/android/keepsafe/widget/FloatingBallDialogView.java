package com.cylerix.android.keepsafe.widget;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.cylerix.android.keepsafe.R;
import com.skyunion.android.base.BaseFloatView;

import java.util.List;

/**
 * Boost panel of the floating ball: shows the memory in use and, on "Boost", stops the background
 * processes of the installed non-system apps (not this app) and shows the new figure.
 */
public class FloatingBallDialogView extends BaseFloatView implements View.OnClickListener {
    private TextView tvMemory;
    private TextView tvResult;
    private FloatingBallView ball;

    public FloatingBallDialogView(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    /** The ball whose figure is refreshed after a boost. */
    public void setBall(FloatingBallView ball) {
        this.ball = ball;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.float_ball_dialog_view;
    }

    @Override
    public void initView() {
        tvMemory = findViewById(R.id.tv_memory_percent);
        tvResult = findViewById(R.id.tv_boost_result);
        TextView btnBoost = findViewById(R.id.btn_boost);
        btnBoost.setText(R.string.Home_Ball_ButtonBoost);
        btnBoost.setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.vg_panel_bg).setOnClickListener(this);
    }

    @Override
    public void loadData() {
        tvMemory.setText(FloatingBallView.getMemoryUsedPercent(getContext()) + "%");
        tvResult.setText("");
    }

    /** Stops background processes of the other installed apps; returns how many were asked to stop. */
    public int boost() {
        Context ctx = getContext();
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ApplicationInfo> apps = ctx.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        int count = 0;
        for (ApplicationInfo app : apps) {
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || app.packageName.equals(ctx.getPackageName())) continue;
            am.killBackgroundProcesses(app.packageName);
            count++;
        }
        int before = parsePercent(tvMemory.getText());
        int after = FloatingBallView.getMemoryUsedPercent(ctx);
        tvMemory.setText(after + "%");
        tvResult.setText(Math.max(0, before - after) + "%");
        if (ball != null) ball.updateMemory();
        return count;
    }

    private static int parsePercent(CharSequence text) {
        try {
            return Integer.parseInt(text.toString().replace("%", "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Removes the panel's window. */
    public void clear() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_boost) {
            boost();
        } else {
            dismiss();
        }
    }
}
