/*
 * A lazily created singleton that persists the user's language choice as an index into
 * Language.LANGUAGE.languageModels, stored in SPHelper under "user_language".
 */
package com.android.skyunion.language;

import com.skyunion.android.base.utils.SPHelper;

import java.util.Locale;

public class LanguageUtil {
    /**
     * The field is volatile so the double-checked locking in getInstance publishes a fully built
     * object.
     */
    private static volatile LanguageUtil instance;
    /**
     * No shown code reassigns this field, so getLocale returns English regardless of the stored
     * index.
     */
    private Locale locale = Locale.ENGLISH;

    private LanguageUtil() {
    }

    public Locale getLocale() {
        return locale;
    }


    public static LanguageUtil getInstance() {
        if (instance == null) {
            synchronized (LanguageUtil.class) {
                if (instance == null) {
                    instance = new LanguageUtil();
                }
            }
        }
        return instance;
    }

    public void setLanguage(int language) {
        SPHelper.getInstance().putInt("user_language", language);
    }

    public int getLanguage() {
        // When nothing has been stored yet, the index falls back to 0, the table's first entry.
        return SPHelper.getInstance().getInt("user_language", 0);
    }
}
