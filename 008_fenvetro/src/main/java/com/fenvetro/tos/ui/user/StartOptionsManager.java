package com.fenvetro.tos.ui.user;

import java.util.Set;

/**
 * Manager for start options.
 */
public interface StartOptionsManager {

    /**
     * Returns true if client language is English.
     * @see ClientLanguage#EN_US
     */
    default boolean isEnglishLanguage() {
        // Compares by identity, which is exact for enum constants; every other language, including
        // each Chinese variant, yields false.
        return getClientLanguage() == ClientLanguage.EN_US;
    }

    /**
     * Returns start client language
     *
     * @return {@link ClientLanguage}
     */
    ClientLanguage getClientLanguage();

    /**
     * Returns set of symbols for volatility logging.
     */
    Set<String> getVolatilityLoggingSymbols();
}
