/*
 * Resolves a text by a dotted key against a ResourceBundle for the current locale, falling back to
 * a fixed default. The part before the first dot names the bundle and the rest is the key inside
 * it, and the locale comes from the given provider or from LocaleProviderSingleton. Failed lookups
 * are recorded in MissingResourceCache, so later calls for that locale and key return the default
 * without touching the bundle.
 */
package com.fenvetro.tos.localization;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class LocalizableString {

    /**
     * Overrides the locale lookup to return the empty string, so EMPTY never consults bundles or
     * the missing-resource cache.
     */
    public static final LocalizableString EMPTY = new LocalizableString("nowhere.nothing", "") {

        @Override
        protected String getLocalized(Locale locale) {
            return "";
        }
    };

    @NotNull
    private final String rawKey;

    @NotNull
    private final String baseName;
    @NotNull
    private final String key;
    @NotNull
    private final String defaultValue;

    public LocalizableString(@NotNull @NonNls String rawKey, @NonNls String defaultValue) {
        if (defaultValue == null) {
            throw new NullPointerException("defaultValue");
        }
        this.rawKey = rawKey;
        this.defaultValue = defaultValue;
        // Splits at the first dot, so "a.b.c" gives bundle "a" and key "b.c"; a raw key with no
        // dot makes substring throw.
        int firstDot = rawKey.indexOf('.');
        baseName = rawKey.substring(0, firstDot);
        key = rawKey.substring(firstDot + 1);
    }

    protected String getLocalized(@NotNull Locale locale) {
        if (MissingResourceCache.INSTANCE.isMissingResource(locale, rawKey)) {
            return defaultValue;
        }
        try {
            return ResourceBundle.getBundle(baseName, locale)
                    .getString(key);
        } catch (MissingResourceException | ClassCastException ignored) {
            // A missing bundle or key, or a value that is not a String, is recorded so the next
            // call for this locale and key goes straight to the default.
            MissingResourceCache.INSTANCE.markMissingResource(locale, rawKey);
            return defaultValue;
        }
    }

    /**
     * @return localized string according to {@link com.fenvetro.tos.localization.LocaleProviderSingleton#getLocaleProvider()}
     */
    public String getLocalized() {
        return getLocalized(LocaleProviderSingleton.getLocaleProvider());
    }

    public String getLocalized(LocaleProvider localeProvider) {
        // With no provider, as when the singleton has not been initialized, the default is
        // returned and no lookup happens.
        return localeProvider != null
                ? getLocalized(localeProvider.getLocale())
                : getDefault();
    }

    @NotNull
    public String getDefault() {
        return defaultValue;
    }

}
