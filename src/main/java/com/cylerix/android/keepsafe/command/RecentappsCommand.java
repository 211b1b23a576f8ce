package com.cylerix.android.keepsafe.command;

/** RxBus event: the recent-apps key was pressed. */
public class RecentappsCommand {
}
