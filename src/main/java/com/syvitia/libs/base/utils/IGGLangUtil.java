package com.syvitia.libs.base.utils;

import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/** The system language as the SDK's servers name it ("en", "zh-CN", ...). */
public class IGGLangUtil {
    private IGGLangUtil() {
    }

    @SuppressWarnings("deprecation")
    public static String getSystemLanguage() {
        Locale locale = Build.VERSION.SDK_INT >= 24
                ? Resources.getSystem().getConfiguration().getLocales().get(0)
                : Resources.getSystem().getConfiguration().locale;
        if (locale == null) locale = Locale.getDefault();
        String lang = locale.getLanguage();
        if ("zh".equals(lang)) return "zh-" + (locale.getCountry().isEmpty() ? "CN" : locale.getCountry());
        return lang;
    }
}
