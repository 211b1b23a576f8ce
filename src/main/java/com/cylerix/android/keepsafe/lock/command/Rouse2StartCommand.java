/*
 * Data-free class whose only member is an empty no-argument constructor.
 */
package com.cylerix.android.keepsafe.lock.command;

public class Rouse2StartCommand {
    public Rouse2StartCommand() {

    }
}
