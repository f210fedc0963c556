/*
 * Remembers, per locale, which resource keys failed to resolve, using an outer LRUCache from
 * locale to an inner LRUCache of keys. The single INSTANCE is shared by every LocalizableString
 * lookup.
 */
package com.fenvetro.tos.localization;

import com.fenvetro.tos.enums.UserLanguage;
import com.fenvetro.util.LRUCache;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class MissingResourceCache {

    public static final MissingResourceCache INSTANCE = new MissingResourceCache();

    private final LRUCache<Locale, LRUCache<String, Object>> cachePerLocale;

    private MissingResourceCache() {
        // The outer cache is sized to the number of UserLanguage constants, while each inner
        // per-locale cache is created with 64000.
        cachePerLocale = new LRUCache<>("MissingResourceCache", UserLanguage.values().length);
    }

    public boolean isMissingResource(@NotNull Locale locale, String key) {
        LRUCache<String, Object> cache = getCache(locale);
        return cache.containsKey(key);
    }

    public void markMissingResource(@NotNull Locale locale, @NotNull String key) {
        LRUCache<String, Object> cache = getCache(locale);
        // Only the key's presence matters, so the key also serves as the stored value.
        cache.put(key, key);
    }

    @NotNull
    private LRUCache<String, Object> getCache(Locale locale) {
        // Creates and registers an inner cache the first time a locale is seen, so even a query
        // through isMissingResource adds an empty entry.
        LRUCache<String, Object> result = cachePerLocale.get(locale);
        if (result == null) {
            result = new LRUCache<>("MissingResourceCache." + locale, 64000);
            cachePerLocale.put(locale, result);
        }
        return result;
    }
}
