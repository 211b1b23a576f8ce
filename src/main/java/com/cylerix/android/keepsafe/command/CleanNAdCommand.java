package com.cylerix.android.keepsafe.command;

/** RxBus event: the junk-clean result native ad is loaded. */
public class CleanNAdCommand {
}
