/*
 * Holds one int, initType, which is set only by the constructor and read through getInitType.
 */
package com.cylerix.android.keepsafe.lock.command;

public class InitAppCommand {
    private int initType;

    public InitAppCommand(int initType) {
        this.initType = initType;
    }

    public int getInitType() {
        return initType;
    }
}
