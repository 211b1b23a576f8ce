package com.cylerix.android.keepsafe.data.model;

/**
 * A battery snapshot from the battery broadcast: health text, temperature in °C (text),
 * voltage text ("4.20V"), level in percent (parent), charging flag and the assumed charge
 * current in mA.
 */
public class BatteryModel {
    private String health;
    private String temperature;
    private String voltage;
    private int parent;
    private boolean charging;
    private int current;

    public String getHealth() {
        return health;
    }

    public void setHealth(String health) {
        this.health = health;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getVoltage() {
        return voltage;
    }

    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }

    public int getParent() {
        return parent;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public boolean isCharging() {
        return charging;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }
}
