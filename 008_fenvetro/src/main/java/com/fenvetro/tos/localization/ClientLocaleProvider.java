/*
 * Supplies the locale by returning whatever language SingletonLanguageController holds at the
 * moment of each call.
 */
package com.fenvetro.tos.localization;

import com.fenvetro.util.SingletonLanguageController;

import java.util.Locale;

public class ClientLocaleProvider implements LocaleProvider{

    @Override
    public Locale getLocale() {
        return SingletonLanguageController.getLanguage();
    }
}
