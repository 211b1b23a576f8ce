package com.syvitia.android.ad.view;

/** An ad unit could not be set up (library not inited, unit not configured, wrong type); errorCode tells which. */
public class AdInitException extends Exception {
    public int errorCode;

    public AdInitException(String message) {
        super(message);
    }
}
