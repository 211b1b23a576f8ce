package com.cylerix.android.keepsafe.lock.command;

/** RxBus event: the app was unlocked from its shortcut. */
public class ShortcutToOpenCommand {
}
