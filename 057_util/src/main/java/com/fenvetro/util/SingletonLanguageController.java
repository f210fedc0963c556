package com.fenvetro.util;

import java.util.Locale;

/**
 * Holds the language the client shows its texts in.
 */
public class SingletonLanguageController {
    private static volatile Locale language = Locale.getDefault();

    private SingletonLanguageController() {
    }

    public static Locale getLanguage() {
        return language;
    }

    public static void setLanguage(String languageTag) {
        language = Locale.forLanguageTag(languageTag);
    }
}
