package com.fenvetro.tos.localization;

import org.jetbrains.annotations.NotNull;

public class LocaleProviderSingleton {

    /**
     * Volatile, so a provider set by one thread is visible to readers in other threads without
     * locking.
     */
    private static volatile LocaleProvider localeProvider;

    /**
     * Initializes locale provider for entire system.
     *
     * @param localeProvider locale provider
     */
    public static void initialize(@NotNull LocaleProvider localeProvider) {
        LocaleProviderSingleton.localeProvider = localeProvider;
    }

    /**
     * Warning! May return {@code null}!
     *
     * @return locale provider
     */
    public static LocaleProvider getLocaleProvider() {
        return localeProvider;
    }

    /**
     * Private, so the class is used only through its static methods.
     */
    private LocaleProviderSingleton(@NotNull LocaleProvider localeProvider) {
        initialize(localeProvider);
    }

}
