package com.skyunion.android.base.utils;

import java.util.regex.Pattern;

/** Checks of user input. */
public class RegexUtils {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");
    private static final Pattern DIGITS = Pattern.compile("^\\d+$");

    private RegexUtils() {
    }

    public static boolean isEmail(CharSequence input) {
        return input != null && EMAIL.matcher(input).matches();
    }

    public static boolean isDigits(CharSequence input) {
        return input != null && DIGITS.matcher(input).matches();
    }
}
