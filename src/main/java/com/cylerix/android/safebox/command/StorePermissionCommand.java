package com.cylerix.android.safebox.command;

/** RxBus event: the storage permission was denied. */
public class StorePermissionCommand {
}
