/*
 * Empty marker class whose only member is a no-argument constructor; instances carry no data.
 */
package com.cylerix.android.keepsafe.lock.command;

public class AccessCommand {
    public AccessCommand() {
    }
}
