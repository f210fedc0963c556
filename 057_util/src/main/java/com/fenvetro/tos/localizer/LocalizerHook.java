package com.fenvetro.tos.localizer;

import com.fenvetro.util.SingletonLanguageController;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up the client's texts for the current language in the resource bundle
 * {@code com/fenvetro/tos/localizer/strings}; a key that the bundle does not hold gives the
 * default text that the caller passes.
 */
public class LocalizerHook {
    private static final String BUNDLE = "com/fenvetro/tos/localizer/strings";

    private LocalizerHook() {
    }

    public static String getString_u(String key, String defaultValue) {
        Locale language = SingletonLanguageController.getLanguage();
        try {
            return ResourceBundle.getBundle(BUNDLE, language).getString(key);
        } catch (MissingResourceException e) {
            return defaultValue;
        }
    }
}
