package com.selvara.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.LocaleList;
import android.text.TextUtils;

import com.selvara.main.SelvaRaModule;

import java.util.Locale;

/**
 * The app language: the one chosen in the app (config key LANGUAGE_KEY, the name of a
 * SelvaRaModule.Language value), else the system language.
 */
public final class LanguageUtil {

    /** Config key of the chosen language; "" follows the system. */
    public static final String LANGUAGE_KEY = "s2i_language";

    public static SelvaRaModule.Language getCurrentLanguage() {
        String chosen = GlobInfo.getConfigValue(LANGUAGE_KEY, "");
        if (!TextUtils.isEmpty(chosen)) {
            try {
                return SelvaRaModule.Language.valueOf(chosen);
            } catch (IllegalArgumentException e) {
                RLog.w("LanguageUtil", "unknown language " + chosen);
            }
        }
        return fromLocale(Locale.getDefault());
    }

    public static boolean isCurrentChinese() {
        return getCurrentLanguage() == SelvaRaModule.Language.S2I_LANGUAGE_ZH;
    }

    /**
     * Returns a context whose resources use the chosen language, or base itself when the app
     * follows the system language.
     */
    public static Context setLanguage(Context base) {
        String chosen = GlobInfo.getConfigValue(LANGUAGE_KEY, "");
        if (TextUtils.isEmpty(chosen)) {
            return base;
        }
        Locale locale = toLocale(getCurrentLanguage());
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        return base.createConfigurationContext(configuration);
    }

    private static SelvaRaModule.Language fromLocale(Locale locale) {
        String lang = locale.getLanguage();
        if ("zh".equals(lang)) {
            return SelvaRaModule.Language.S2I_LANGUAGE_ZH;
        } else if ("ja".equals(lang)) {
            return SelvaRaModule.Language.S2I_LANGUAGE_JP;
        }
        return SelvaRaModule.Language.S2I_LANGUAGE_EN;
    }

    private static Locale toLocale(SelvaRaModule.Language language) {
        switch (language) {
            case S2I_LANGUAGE_ZH:
                return Locale.SIMPLIFIED_CHINESE;
            case S2I_LANGUAGE_JP:
                return Locale.JAPANESE;
            default:
                return Locale.ENGLISH;
        }
    }
}
