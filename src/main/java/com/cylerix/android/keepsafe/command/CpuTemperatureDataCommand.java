package com.cylerix.android.keepsafe.command;

/** RxBus event: a new CPU temperature reading is stored. */
public class CpuTemperatureDataCommand {
}
