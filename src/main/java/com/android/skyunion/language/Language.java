/*
 * Holds the fixed table of languages the app offers, keyed by the integer index that LanguageUtil
 * stores. It also holds the last selected language's game id, which
 * LocalManageUtil.getSelectedLocale writes.
 */
package com.android.skyunion.language;

import java.util.LinkedHashMap;
import java.util.Map;

public class Language {

    public interface LANGUAGE {
        /**
         * LinkedHashMap keeps entries in index order. LocalManageUtil looks entries up as get(i)
         * for i from 0 to size-1, so keys must stay contiguous from 0.
         */
        Map<Integer, LanguageModel> languageModels = new LinkedHashMap<Integer, LanguageModel>() {{
            put(0, new LanguageModel(0, "en", "English", "19240102021"));
            put(1, new LanguageModel(1, "pt", "Português", "19242202021"));
            put(2, new LanguageModel(2, "es", "Español", "19240902021"));
            put(3, new LanguageModel(3, "id", "Indonesia", "19241102021", "in"));
            put(4, new LanguageModel(4, "zh_CN", "简体中文", "19241902021", "zh"));

            put(5, new LanguageModel(5, "de", "Deutsch", "19240502021"));
            put(6, new LanguageModel(6, "fr", "Français", "19240602021"));
            put(7, new LanguageModel(7, "it", "Italiano", "19241202021"));
        }};

    }

    /**
     * Set from the chosen model's getGameId each time getSelectedLocale runs, and null before
     * that.
     */
    public static String currentLanguage;
}
