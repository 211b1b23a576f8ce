package com.cylerix.android.keepsafe.bean;

/**
 * One language the app can be shown in: its index (id), code, display name, the statistics
 * language parameter, and the Locale language/country it maps to.
 */
public class LanguageModel {
    private final int id;
    private final String code;
    private final String languageName;
    private final String param;
    private final String language;
    private final String country;

    public LanguageModel(int id, String code, String languageName, String param, String language, String country) {
        this.id = id;
        this.code = code;
        this.languageName = languageName;
        this.param = param;
        this.language = language;
        this.country = country;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getLanguageName() {
        return languageName;
    }

    public String getParam() {
        return param;
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }
}
