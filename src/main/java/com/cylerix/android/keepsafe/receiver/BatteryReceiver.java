/*
 * Turns each battery broadcast into app events and stored state. Every broadcast posts a sticky
 * BatteryCommand. A change of charging status posts a ChargeCommand, and a change of percent posts
 * a sticky BatteryReceiveCommand carrying a formatted BatteryModel. PhoneStatusManager gets
 * temperature, percent and charging flag, followed by a BatteryChangeCommand. For
 * ACTION_BATTERY_CHANGED, the percent and temperature are also checked against the alarm
 * thresholds, either setting a one-hour cooldown timestamp or cancelling the matching
 * notification. The last* fields carry state between broadcasts, so one receiver instance has to
 * see them in order.
 */
package com.cylerix.android.keepsafe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.cylerix.android.keepsafe.command.BatteryChangeCommand;
import com.cylerix.android.keepsafe.command.BatteryCommand;
import com.cylerix.android.keepsafe.command.BatteryReceiveCommand;
import com.cylerix.android.keepsafe.command.ChargeCommand;
import com.cylerix.android.keepsafe.data.PhoneStatusManager;
import com.cylerix.android.keepsafe.data.model.BatteryModel;
import com.cylerix.android.keepsafe.util.CommonUtils;
import com.cylerix.android.keepsafe.util.ConfigUtilKt;
import com.cylerix.android.keepsafe.util.LogUtil;
import com.cylerix.android.keepsafe.util.RemoteViewManager;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.SPHelper;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

public class BatteryReceiver extends BroadcastReceiver {

    private final String tag = this.getClass().getName();

    /**
     * Last percent that produced a BatteryReceiveCommand; a status change resets it to 0 so the
     * next nonzero percent is posted again.
     */
    private int lastLevel = 0;
    private int lastVoltage = Integer.MAX_VALUE;
    /**
     * -2 matches no BatteryManager status constant, so the first broadcast always counts as a
     * status change.
     */
    private int lastStatus = -2;
    private boolean plugged;

    @Override
    public void onReceive(Context context, Intent intent) {
        int currentLevel = intent.getExtras().getInt("level");
        int maxLevel = intent.getExtras().getInt("scale");
        // Scales the raw level to a percent with integer division, e.g. level 45 of scale 50 gives
        // 90; a scale of 0 would throw ArithmeticException.
        int deviceLevel = currentLevel * 100 / maxLevel;
        int currentStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // Holds the battery health extra, which is turned into a text resource through
        // CommonUtils.getHealthResId below.
        int currentPlugged = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager
                .BATTERY_HEALTH_UNKNOWN);
        int currentVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        int currentTemp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        // True only for AC power, so USB or wireless charging counts as not plugged here.
        plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == BatteryManager.BATTERY_PLUGGED_AC;
        // A full battery counts as charging, so reaching full does not flip isCharging to false.
        boolean isCharging = currentStatus == BatteryManager.BATTERY_STATUS_CHARGING || currentStatus == BatteryManager
                .BATTERY_STATUS_FULL;
        L.log("BatteryReceiver isCharging ==>> " + isCharging);
        RxBus.getInstance().postSticky(new BatteryCommand(isCharging, deviceLevel, currentVoltage, currentTemp));
        // Runs before the level check so that lastLevel is already reset to 0 when a status change
        // arrives.
        if (lastStatus != currentStatus) {
            lastLevel = 0;
            lastVoltage = Integer.MAX_VALUE;
            lastStatus = currentStatus;
            SPHelper.getInstance().putBoolean("show_charge_view", true);
            RxBus.getInstance().post(new ChargeCommand(isCharging, deviceLevel));
            L.log("BatteryReceiver ChargeCommand");
        }

        if (lastLevel != deviceLevel) {
            BatteryModel batteryModel = new BatteryModel();
            batteryModel.setHealth(context.getString(CommonUtils.getHealthResId
                    (currentPlugged)));
            batteryModel.setHealth(context.getString(CommonUtils.getHealthResId
                    (currentPlugged)));
            batteryModel.setCharging(isCharging);
            batteryModel.setParent(deviceLevel);
            DecimalFormat df = new DecimalFormat("0.0");
            // Voltage arrives in millivolts, e.g. 4123 becomes "4.1V".
            batteryModel.setVoltage(df.format(currentVoltage / 1000f) + "V");
            // Temperature arrives in tenths of a degree, e.g. 312 becomes "31.2".
            batteryModel.setTemperature(df.format(currentTemp / 10f));
            // A fixed current figure chosen only by the AC flag: 1000 on AC, otherwise 500.
            batteryModel.setCurrent(plugged ? 1000 : 500);
            RxBus.getInstance().postSticky(new BatteryReceiveCommand(batteryModel));
            L.log("BatteryReceiver BatteryReceiveCommand");
            lastLevel = deviceLevel;
        }

        try {
            // Integer division truncates, e.g. 315 becomes 31; a missing extra gives -1 / 10 = 0.
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1) / 10;
            // The charge percent (deviceLevel); it is also the value compared to the low-battery
            // threshold below.
            int level2 = deviceLevel;
            PhoneStatusManager.INSTANCE.setTemperature(temperature);
            PhoneStatusManager.INSTANCE.setInterval(level2);
            PhoneStatusManager.INSTANCE.setMonitoring(isCharging);
            RxBus.getInstance().post(new BatteryChangeCommand());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every earlier step runs for any action delivered here; only this block is limited to the
        // battery-changed action.
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1) / 10;
            int level2 = deviceLevel;
            PhoneStatusManager.INSTANCE.setTemperature(temperature);

            SPHelper.getInstance().putInt("LAST_BATTERY_TEMPERATURE", temperature);
            PhoneStatusManager.INSTANCE.setInterval(level2);
            LogUtil.INSTANCE.log(tag, "CPU温度为:"+temperature);
            LogUtil.INSTANCE.log(tag, "电量为:"+level2);
            if (level2 <= ConfigUtilKt.getBatteryLowAlarmThreshold()) {
                long loginTime = SPHelper.getInstance().getLong("notification_battery_time", 0L);
                // The stored value is the next allowed time, not the last alert time, so any
                // broadcast inside that hour only logs.
                if (System.currentTimeMillis() > loginTime) {
                    // 一小时内不再提示
                    SPHelper.getInstance().putLong("notification_battery_time", System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1));
                    LogUtil.INSTANCE.log(tag, "showBatteryView，正常");
                } else {
                    LogUtil.INSTANCE.log(tag, "showBatteryView,不到1个小时");
                }
            }else {
                LogUtil.INSTANCE.log(tag, "删除电池通知栏");
                RemoteViewManager.INSTANCE.cancelNotificationByType(101, "type_battery");
            }
            // This compares the battery temperature against the CPU temperature threshold.
            if (temperature >= ConfigUtilKt.getCpuTempAlarmThreshold()) {
                long loginTime = SPHelper.getInstance().getLong("notification_cpu_time", 0L);
                if (System.currentTimeMillis() > loginTime) {
                    SPHelper.getInstance().putLong("notification_cpu_time", System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1));
                    LogUtil.INSTANCE.log(tag, "showCPUView，正常");
                } else {
                    LogUtil.INSTANCE.log(tag, "showCPUView,不到1个小时");
                }
            }else {
                LogUtil.INSTANCE.log(tag, "删除CPU通知栏");
                RemoteViewManager.INSTANCE.cancelNotificationByType(101, "type_cpu");
            }
        }
    }
}
