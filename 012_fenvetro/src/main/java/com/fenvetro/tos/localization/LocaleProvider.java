/*
 * Supplies the locale that localized strings resolve against; it must not return null.
 */
package com.fenvetro.tos.localization;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Provides locale for localization
 */
public interface LocaleProvider {

    @NotNull Locale getLocale();

}
