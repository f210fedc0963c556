/*
 * Lists the user interface languages with their string id, Locale and a flag marking debug-only
 * entries; parseString looks a language up by id.
 */
package com.fenvetro.tos.enums;

import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

public enum UserLanguage implements KeyId<String> {
    ENGLISH("ENGLISH", Locale.US, false),
    SIMPLIFIED_CHINESE("SIMPLIFIED_CHINESE", Locale.SIMPLIFIED_CHINESE, false),
    TRADITIONAL_CHINESE("TRADITIONAL_CHINESE", Locale.TRADITIONAL_CHINESE, false),
    DEBUG_CHINESE("DEBUG_CHINESE", Locale.forLanguageTag("zh-DB"), true),
    ;
    public static final UserLanguage DEFAULT_LANGUAGE = ENGLISH;
    /**
     * Built after the constants exist; dropping debug entries leaves ENGLISH and the two Chinese
     * locales, three in all.
     */
    public static final UserLanguage[] REAL_LANGUAGES = Stream.of(UserLanguage.values())
            .filter(language -> !language.isDebugLanguage())
            .toArray(UserLanguage[]::new);

    private final String id;
    private final Locale locale;
    private final boolean debugLanguage;

    UserLanguage(String id, Locale locale, boolean debugLanguage) {
        // The id must be non-null because parseString and KeyId.find call equals on it.
        this.id = Objects.requireNonNull(id);
        this.locale = locale;
        this.debugLanguage = debugLanguage;
    }

    @Override
    public String getId() {
        return id;
    }

    public Locale getLocale() {
        return locale;
    }

    public boolean isDebugLanguage() {
        return debugLanguage;
    }

    public static Optional<UserLanguage> parseString(String id) {
        for (UserLanguage language : values())
            if (language.id.equals(id))
                return Optional.of(language);
        // An unknown id gives an empty Optional rather than DEFAULT_LANGUAGE, so callers choose
        // the fallback.
        return Optional.empty();
    }
}
