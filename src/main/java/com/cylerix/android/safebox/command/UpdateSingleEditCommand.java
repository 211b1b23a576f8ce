package com.cylerix.android.safebox.command;

/** RxBus event: the previewed safe-box file was restored or deleted. */
public class UpdateSingleEditCommand {
}
