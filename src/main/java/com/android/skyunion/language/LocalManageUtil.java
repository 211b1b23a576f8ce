/*
 * Works out the app's locale and applies it to a Context. getSelectedLocale first may re-pick the
 * stored language index from the system locale, then reads the index through LanguageUtil. It
 * looks up the matching LanguageModel, records its game id in Language.currentLanguage, and builds
 * a Locale from it. wrapContext feeds that Locale into updateLocale, which returns a context whose
 * resources resolve in that language.
 */
package com.android.skyunion.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.SPHelper;

import java.util.Locale;

public class LocalManageUtil {
    public static Locale getLocale() {
        return LanguageUtil.getInstance().getLocale();
    }

    public static Locale getSelectedLocale() {
        //首次安装或尚未重置过语言时，重置语言
        if (SPHelper.getInstance().getBoolean("is_first_install", true)) {
            resetDefaultLanguage();
        }else{
            // This runs only when the install flag is false and the one-time "reset_language_v177"
            // marker is unset. A stored index from 7 to 13 is then re-derived once, and
            // resetDefaultLanguage sets the marker so this never repeats.
            if (!SPHelper.getInstance().getBoolean("reset_language_v177", false)) {
                int selectedLanguage = LanguageUtil.getInstance().getLanguage();
                if (selectedLanguage >= 7 && selectedLanguage <= 13) {
                    resetDefaultLanguage();
                }
            }
        }

        L.log("LanguageUtil.getInstance().getSelectLanguage() = " + LanguageUtil.getInstance().getLanguage());
        int languageIndex = LanguageUtil.getInstance().getLanguage();
        // Every stored index must be a key in the table, because the result is used without a null
        // check.
        LanguageModel languageModel = Language.LANGUAGE.languageModels.get(languageIndex);
        Language.currentLanguage = languageModel.getGameId();
        // A Locale is built from the first of these that applies: both Android fields present
        // gives a language-plus-country Locale, only getAndroidLocal present gives a language-only
        // Locale, and otherwise getUploadLocal is used.
        if (!TextUtils.isEmpty(languageModel.getAndroidLocal()) && !TextUtils.isEmpty(languageModel.getSecondaryLocal())) {
            return new Locale(languageModel.getAndroidLocal(), languageModel.getSecondaryLocal());
        }else if (!TextUtils.isEmpty(languageModel.getAndroidLocal())){
            return new Locale(languageModel.getAndroidLocal());
        }else {
            return new Locale(languageModel.getUploadLocal());
        }
    }

    private static void resetDefaultLanguage() {
        //重置国家 : 1 语言+国家 相同，国家不同，选择语言使用国家
        //2 重置语言 : 语言+国家 与语言管理里都不一样，重置语言为en
        Locale locale = Resources.getSystem().getConfiguration().locale;

        L.log("  locale.getLanguage()  >>>  " + locale.getLanguage() +
                " country 》" + locale.getCountry()
        );
        // Index 0 is kept when no table entry matches the system language.
        int defaultLanguage = 0;
        String language = "";
        // The first model whose Android or upload code equals the system language becomes the
        // candidate, and its language is remembered. A later model with the same language replaces
        // it, and the loop stops, only if its secondary code equals the system country. For
        // example, if entries 2 and 5 both match the language and entry 5's secondary code equals
        // the country, 5 is stored; if none matches the country, 2 stays.
        for (int i = 0; i < Language.LANGUAGE.languageModels.values().size(); i++) {
            LanguageModel imp = Language.LANGUAGE.languageModels.get(i);
            if (locale.getLanguage().equals(imp.getAndroidLocal()) || locale.getLanguage().equals(imp.getUploadLocal())) {
                //普通语言对比
                if (!TextUtils.isEmpty(language)) {
                    //普通语言已出现一次,需要对比国家
                    if (locale.getCountry().equals(imp.getSecondaryLocal())) {
                        defaultLanguage = i;
                        break;
                    } else {
                        continue;
                    }
                } else {
                    defaultLanguage = i;
                    language = locale.getLanguage();
                }
            } else {
                continue;
            }
        }
        L.log("defaultLanguage  >>>  " + defaultLanguage);
        //记录已重置过语言
        SPHelper.getInstance().putBoolean("reset_language_v177", true);

        LanguageUtil.getInstance().setLanguage(defaultLanguage);
    }

    public static Context wrapContext(Context context) {
        return updateLocale(context, getSelectedLocale());
    }

    private static Context updateLocale(Context context, Locale locale) {
        // The JVM-wide default locale is also changed, which affects locale-sensitive formatting
        // everywhere in the process, not only this context.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // On API 17 and above, a copy of the configuration is changed and a new context is created
        // from it, leaving the original resources untouched. Below that, the shared Resources
        // object is updated in place and the same context is returned.
        Configuration configuration = new Configuration(resources.getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
            context = context.createConfigurationContext(configuration);
        } else {
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return context;
    }
}
