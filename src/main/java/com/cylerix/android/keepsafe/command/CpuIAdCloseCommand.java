package com.cylerix.android.keepsafe.command;

/** RxBus event: the CPU-cooler interstitial ad was closed. */
public class CpuIAdCloseCommand {
}
