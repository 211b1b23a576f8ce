package com.cylerix.android.keepsafe.command;

/** RxBus event: the language changed; the home page re-applies it (posted sticky). */
public class RestartAppCommand {
}
