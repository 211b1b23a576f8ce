/*
 * Resolves the app's language from a saved index into Constants.LANGUAGE.languageMap and applies
 * it as the Locale of contexts and application resources. initLocale first copies the system
 * locale into LanguageUtil, because getSelectedLocale may reset the saved index by matching
 * against that locale. That reset happens on first launch, or once for saved indexes 7 to 13.
 * getSelectedLocale then builds a Locale from the chosen model, and wrapContext and
 * updateAppLocale apply it. Lookups also write the model's param into Constants.languageParam.
 */
package com.cylerix.android.keepsafe.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.cylerix.android.keepsafe.bean.LanguageModel;
import com.cylerix.android.keepsafe.constants.Constants;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.SPHelper;

import java.util.Locale;

public class LocalManageUtil {

    public static Locale getCurrentLocale() {
        return LanguageUtil.getInstance().getLocale();
    }

    public static String getLanguageCode(Context context) {
        // The saved index must be a key of languageMap; the context is not read.
        int select = LanguageUtil.getInstance().getSavedLanguage();
        LanguageModel languageModel = Constants.LANGUAGE.languageMap.get(select);
        Constants.languageParam = languageModel.getParam();
        return languageModel.getCode();
    }

    public static LanguageModel getLanguageModel() {
        int select = LanguageUtil.getInstance().getSavedLanguage();
        return Constants.LANGUAGE.languageMap.get(select);
    }

    /**
     * get selected Locale
     */
    public static Locale getSelectedLocale() {
        // is_language_init defaults to true, so the first call ever clears it and picks a default
        // from the current locale.
        if (SPHelper.getInstance().getBoolean("is_language_init", true)) {
            SPHelper.getInstance().putBoolean("is_language_init", false);
            resetDefaultLanguage();
        } else {
            // saved languages 7-13 are reset once to the default language
            if (!SPHelper.getInstance().getBoolean("reset_language_v177", false )) {
                // The reset flag is only set inside resetDefaultLanguage, so an index outside 7 to
                // 13 leaves it false and this check repeats on every call.
                int select = LanguageUtil.getInstance().getSavedLanguage();
                if (select >= 7 && select <= 13) {
                    resetDefaultLanguage();
                }
            }
        }

        L.log("LanguageUtil.getInstance().getSelectLanguage() = " + LanguageUtil.getInstance().getSavedLanguage());
        int select = LanguageUtil.getInstance().getSavedLanguage();
        LanguageModel languageModel = Constants.LANGUAGE.languageMap.get(select);
        Constants.languageParam = languageModel.getParam();
        // Prefers language plus country, then language alone, then the model's code used as the
        // language.
        if (!TextUtils.isEmpty(languageModel.getLanguage())&& !TextUtils.isEmpty(languageModel.getCountry())) {
            return new Locale(languageModel.getLanguage(), languageModel.getCountry());
        } else if (!TextUtils.isEmpty(languageModel.getLanguage())) {
            return new Locale(languageModel.getLanguage());
        } else {
            return new Locale(languageModel.getCode());
        }
    }

    // saves the first language matching the current locale, or a later one that also matches its country
    private static void resetDefaultLanguage() {
        // Reads the locale synced by syncSystemLocale, or ENGLISH if that never ran.
        Locale languageModelLocal = getCurrentLocale();

        L.log("  locale.getLanguage()  >>>  " + languageModelLocal.getLanguage() + " country 》" + languageModelLocal.getCountry());
        int defaultLanguage = 0;
        String selectlanguage = "";
        // Walks indexes 0 to size-1, so languageMap keys must run contiguously from 0; with no
        // match the default stays 0. For example, for en_GB with index 0 en/US and index 3 en/GB,
        // index 0 is taken first, then index 3 replaces it and stops the loop.
        for (int position = 0; position < Constants.LANGUAGE.languageMap.values().size(); position++) {
            LanguageModel languageModel = Constants.LANGUAGE.languageMap.get(position);
            if (languageModelLocal.getLanguage().equals(languageModel.getLanguage()) || languageModelLocal.getLanguage().equals(languageModel.getCode()) ) {
                if (TextUtils.isEmpty(selectlanguage)) {
                    selectlanguage = languageModelLocal.getLanguage();
                    defaultLanguage = position;
                } else if (languageModelLocal.getCountry().equals(languageModel.getCountry())) {
                    defaultLanguage = position;
                    break;
                }

            }
        }
        L.log("defaultLanguage  >>>  " + defaultLanguage);
        // Marking the reset done here keeps the 7 to 13 reset in getSelectedLocale from running
        // again.
        SPHelper.getInstance().putBoolean("reset_language_v177", true);
        LanguageUtil.getInstance().setSavedLanguage(defaultLanguage);
    }


    /**
     * 设置新的语言
     */
    public static void setLanguage(Context context, int selectLanguage) {
        // Saves the index before updateAppLocale, since getSelectedLocale reads it back from
        // preferences.
        LanguageUtil.getInstance().setSavedLanguage(selectLanguage);
        updateAppLocale(context);
    }

    public static Context wrapContext(Context context) {
        return wrapContextWithLocale(context, getSelectedLocale());
    }

    /**
     * Sets the JVM default locale. On API 17+ it returns a new context built from a copied
     * configuration, leaving the original resources untouched; on older versions it changes the
     * given resources in place and returns the same context.
     */
    private static Context wrapContextWithLocale(Context context, Locale locale) {
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        Resources res = context.getResources();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
            context = context.createConfigurationContext(configuration);
        } else {
            // noinspection deprecation
            configuration.locale = locale;
            // noinspection deprecation
            res.updateConfiguration(configuration, res.getDisplayMetrics());
        }
        return context;
    }

    /**
     * Changes the live configuration of the application resources; on API 24+ the LocaleList
     * default and the JVM default are also set.
     */
    public static void updateAppLocale(Context context) {
        Resources resources = context.getApplicationContext().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        Locale locale = getSelectedLocale();
        configuration.locale = locale;

        // update app language
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            context.getApplicationContext().createConfigurationContext(configuration);

            Locale.setDefault(locale);
        }

        resources.updateConfiguration(configuration, displayMetrics);
    }

    /**
     * Reads the first system locale (from LocaleList on API 24+) into LanguageUtil; the saved
     * selection is not changed.
     */
    public static void syncSystemLocale(Context context) {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            // noinspection deprecation
            locale = Locale.getDefault();
        }
        L.log("setSystemCurrentLocal = " + locale.getLanguage());
        LanguageUtil.getInstance().setLocale(locale);

    }

    /**
     * syncSystemLocale must come first so that any reset in getSelectedLocale, reached through
     * both later calls, matches the system locale rather than ENGLISH.
     */
    public static void initLocale(Context context) {
        syncSystemLocale(context);
        wrapContext(context);
        updateAppLocale(context);
    }
}
