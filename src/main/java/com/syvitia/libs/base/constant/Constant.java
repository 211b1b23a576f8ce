package com.syvitia.libs.base.constant;

/** SDK switches. */
public class Constant {
    /** Verbose SDK logging. */
    public static boolean DEBUG = false;

    private Constant() {
    }
}
