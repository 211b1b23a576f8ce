package com.cylerix.android.battery.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.android.skyunion.component.service.IBatteryProvider;
import com.cylerix.android.battery.data.NotificationManager;
import com.cylerix.android.battery.data.PhoneStatusManager;
import com.cylerix.android.battery.util.CommonUtils;
import com.cylerix.android.keepsafe.util.TemperatureUtils;
import com.skyunion.android.base.utils.SPHelper;

/**
 * The battery module's entry registered in ComponentFactory: KeepLiveService calls initBattery,
 * which feeds every battery broadcast to the charging notification.
 */
public class BatteryProvider implements IBatteryProvider {

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            // as BatteryReceiver: a full battery still on power counts as charging
            boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
            int percent = level * 100 / scale;
            PhoneStatusManager.INSTANCE.setLevel(percent);
            PhoneStatusManager.INSTANCE.setCharging(charging);
            PhoneStatusManager.INSTANCE.setCapacity(CommonUtils.getBatteryCapacity(context).doubleValue());
            String temp = TemperatureUtils.Companion.formatTemperature(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0);
            // minutes left of the charge-protection countdown after 100% (PowerMsgActivity; -1 = done)
            long countDown = SPHelper.getInstance().getLong("charge_count_down", 10 * 60 * 1000L);
            int finishTime = countDown < 0 ? 0 : (int) (countDown / (60 * 1000));
            // the charge current (mA) the time-to-full estimate divides by, as BatteryReceiver sets it
            int current = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == BatteryManager.BATTERY_PLUGGED_AC ? 1000 : 500;
            NotificationManager.INSTANCE.updateBattery(charging, percent, current, temp, finishTime, context);
        }
    };

    @Override
    public void initBattery(Context context) {
        context.getApplicationContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
}
