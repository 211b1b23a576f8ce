package com.cylerix.android.keepsafe.command;

import com.cylerix.android.keepsafe.data.model.BatteryModel;

/** Sticky RxBus event: a new battery snapshot from BatteryReceiver. */
public class BatteryReceiveCommand {
    public final BatteryModel batteryModel;

    public BatteryReceiveCommand(BatteryModel batteryModel) {
        this.batteryModel = batteryModel;
    }

    public BatteryModel getBatteryModel() {
        return batteryModel;
    }
}
