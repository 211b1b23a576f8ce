/*
 * Carries a pause flag and a countdown length in milliseconds. There is no constructor, so they
 * stay false and 0 until the setters run.
 */
package com.cylerix.android.keepsafe.command;

public class CountDownCommand {

    boolean paused;
    long countDownMillis;

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public long getCountDownMillis() {
        return countDownMillis;
    }

    public void setCountDownMillis(long countDownMillis) {
        this.countDownMillis = countDownMillis;
    }
}
