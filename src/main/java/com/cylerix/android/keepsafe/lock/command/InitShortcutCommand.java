/*
 * Carries a single public, mutable boolean flag, enabled, which defaults to false.
 */
package com.cylerix.android.keepsafe.lock.command;

public class InitShortcutCommand {
    public boolean enabled;
}
