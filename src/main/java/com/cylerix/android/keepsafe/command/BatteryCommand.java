/*
 * A serializable value object that records whether charging is on, plus a percentage, a voltage
 * and a temperature. Each getter and setter reads or writes one of these fields directly. The two
 * constructors differ only in whether voltage and temperature are given.
 */
package com.cylerix.android.keepsafe.command;

import java.io.Serializable;

public class BatteryCommand implements Serializable {

    boolean isCharging;
    int percent;
    int voltage;
    int temperature;

    public boolean isCharging() {
        return isCharging;
    }

    public void setCharging(boolean charging) {
        isCharging = charging;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getVoltage() {
        return voltage;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    /**
     * This form leaves voltage and temperature at 0, so a reader cannot tell an unset value from a
     * real reading of 0.
     */
    public BatteryCommand(boolean isCharging, int percent) {
        this.isCharging = isCharging;
        this.percent = percent;
    }

    public BatteryCommand(boolean isCharging, int percent, int voltage, int temperature) {
        this.isCharging = isCharging;
        this.percent = percent;
        this.voltage = voltage;
        this.temperature = temperature;
    }
}
