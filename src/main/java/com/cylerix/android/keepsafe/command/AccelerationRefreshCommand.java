package com.cylerix.android.keepsafe.command;

/** RxBus event: background apps were stopped by the acceleration service; the home page reopens. */
public class AccelerationRefreshCommand {
}
