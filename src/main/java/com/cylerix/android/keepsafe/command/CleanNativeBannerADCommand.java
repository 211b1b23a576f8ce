package com.cylerix.android.keepsafe.command;

/** RxBus event: the junk-clean native banner ad is loaded. */
public class CleanNativeBannerADCommand {
}
