/*
 * Holds the process-wide current Locale, ENGLISH until setLocale runs, in a lazily created
 * singleton. It also stores the chosen language index in preferences under user_language,
 * defaulting to 0.
 */
package com.cylerix.android.keepsafe.util;

import com.skyunion.android.base.utils.SPHelper;

import java.util.Locale;

public class LanguageUtil {

    private Locale locale = Locale.ENGLISH;

    private static volatile LanguageUtil instance;
    private LanguageUtil () {
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Double-checked locking on the volatile field creates at most one instance.
     */
    public static LanguageUtil getInstance() {
        if (instance == null) {
            synchronized (LanguageUtil.class) {
                if (instance == null) instance = new LanguageUtil ();
            }
        }
        return instance;
    }

    public void setSavedLanguage(int select) {
        SPHelper.getInstance().putInt("user_language", select);
    }

    public int getSavedLanguage() {
        return SPHelper.getInstance().getInt("user_language", 0);
    }
}
