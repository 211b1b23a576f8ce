package com.cylerix.android.safebox.command;

/** RxBus event: safe-box files were restored or deleted; lists reload. */
public class UpdateSafeEditCommand {
}
