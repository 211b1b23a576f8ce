/*
 * Data-free class whose only member is an empty no-argument constructor.
 */
package com.cylerix.android.keepsafe.lock.command;

public class ShortcutToCloseCommand {
    public ShortcutToCloseCommand() {

    }
}
