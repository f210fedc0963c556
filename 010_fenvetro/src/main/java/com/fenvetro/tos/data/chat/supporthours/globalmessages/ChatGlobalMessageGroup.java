/*
 * Builds, for each group, a map from every language in UserLanguage.REAL_LANGUAGES to a
 * ChatGlobalMessageKey tied to that group, and resolves a key for a caller's language. The
 * constructor fills the map while the constant is created, so the keys exist before any getter
 * runs. Lookups fall back to the default language when the given language is null or has no key.
 */
package com.fenvetro.tos.data.chat.supporthours.globalmessages;

import com.fenvetro.tos.enums.UserLanguage;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Enum representing groups of chat global messages
 */
public enum ChatGlobalMessageGroup {
    CLOSED("CLOSED_MESSAGE"),
    OPEN("OPEN_MESSAGE"),
    WARNING("WARNING_MESSAGE");

    private final String id;
    /**
     * EnumMap keyed by language; it is filled only in the constructor and exposed read-only
     * through getKeys.
     */
    private final Map<UserLanguage, ChatGlobalMessageKey> keys = new EnumMap<>(UserLanguage.class);

    ChatGlobalMessageGroup(String id) {
        // The id must be set before the loop, because each key's constructor calls getId() on this
        // group to build its string.
        this.id = id;
        for (UserLanguage language: UserLanguage.REAL_LANGUAGES) {
            keys.put(language, new ChatGlobalMessageKey(this, language));
        }
    }

    public String getId() {
        return id;
    }

    public Map<UserLanguage, ChatGlobalMessageKey> getKeys() {
        return Collections.unmodifiableMap(keys);
    }

    public ChatGlobalMessageKey getValidKey(@Nullable UserLanguage language) {
        if (language == null) {
            language = UserLanguage.DEFAULT_LANGUAGE;
        }

        ChatGlobalMessageKey key = keys.get(language);
        // A language outside REAL_LANGUAGES has no entry and falls back to the default language's
        // key; if the default language is not in REAL_LANGUAGES either, the result is null.
        return key != null ? key : keys.get(UserLanguage.DEFAULT_LANGUAGE);
    }
}
