package com.cylerix.android.safebox.command;

/** RxBus event: media were hidden; galleries reload. */
public class UpdateMediaCommand {
}
