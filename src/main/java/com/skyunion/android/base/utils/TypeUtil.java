package com.skyunion.android.base.utils;

/** Bit flags kept in an int. */
public class TypeUtil {
    private TypeUtil() {
    }

    public static boolean hasFlag(int value, int flag) {
        return (value & flag) == flag;
    }

    /** The value with the flag set or cleared. */
    public static int setFlag(int value, int flag, boolean set) {
        return set ? value | flag : value & ~flag;
    }
}
