package com.syvitia.android.ad.mode;

/** How the host app wants a self-served splash ad drawn: its logo and background colour. */
public class SplashTheme {
    public int logoResId;
    public int backgroundColor;

    public SplashTheme(int logoResId, int backgroundColor) {
        this.logoResId = logoResId;
        this.backgroundColor = backgroundColor;
    }
}
