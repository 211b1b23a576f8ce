/*
 * Carries a charging flag and a percentage in two public, non-final fields that the constructor
 * fills.
 */
package com.cylerix.android.keepsafe.command;

public class ChargeCommand {
    public int percent;
    public boolean charging;

    public ChargeCommand(boolean charging, int percent) {
        this.charging = charging;
        this.percent = percent;
    }
}
