package com.cylerix.android.keepsafe.ui.battery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The battery result reached without a new scan (low-power mode when the battery was saved a
 * short while ago): it opens {@link BatteryDetailActivity} in mode 0 ("already optimized", with
 * its result ads) and closes.
 */
public class BatteryDetailADActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, BatteryDetailActivity.class);
        if (getIntent().getExtras() != null) intent.putExtras(getIntent().getExtras());
        intent.putExtra("intent_param_mode", getIntent().getIntExtra("intent_param_mode", 0));
        startActivity(intent);
        finish();
    }
}
