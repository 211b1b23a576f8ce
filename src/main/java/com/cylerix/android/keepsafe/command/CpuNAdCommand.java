package com.cylerix.android.keepsafe.command;

/** RxBus event: the CPU-cooler result native ad is loaded. */
public class CpuNAdCommand {
}
