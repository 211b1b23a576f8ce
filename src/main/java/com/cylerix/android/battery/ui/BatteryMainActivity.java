package com.cylerix.android.battery.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.widget.TextView;

import com.cylerix.android.battery.data.PhoneStatusManager;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.ikeepapps.android.novasecurity.R;

/**
 * The charging screen the charging notification opens ({@code intent_param_charge},
 * {@code INTENT_PARAM_FROM} 1 = notification): the level, charging or not, and a button to the
 * battery saver.
 */
public class BatteryMainActivity extends BaseActivity {
    private boolean charging;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_battery_main;
    }

    @Override
    protected void initExtra() {
        charging = getIntent().getBooleanExtra("intent_param_charge", PhoneStatusManager.INSTANCE.getCharging());
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        titleBar.setSubPageTitle(R.string.PowerSaving);
        int level = PhoneStatusManager.INSTANCE.getLevel();
        Intent sticky = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (sticky != null) {
            int raw = sticky.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = sticky.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            if (raw >= 0 && scale > 0) level = raw * 100 / scale;
        }
        ((TextView) findViewById(R.id.battery_percent)).setText(level + "%");
        ((TextView) findViewById(R.id.battery_title)).setText(charging
                ? R.string.ChargeProtection_Charging : R.string.PowerSaving_Estimate_Remain_Use);
        findViewById(R.id.btn_open).setOnClickListener(v -> {
            // the battery saver, named by class so this screen does not need it to build
            startActivity(new Intent().setClassName(this, "com.cylerix.android.keepsafe.ui.battery.BatteryScanAndListActivity"));
            finish();
        });
    }
}
