/*
 * Base for getters that build a classpath resource path from a prefix, optional color-theme and
 * language folders, a name and a subclass-supplied extension. The resource is loaded once per path
 * through an LRU cache that the subclass supplies. Dark and bright requests both go through
 * getResource, so any theme difference comes from the folder picked from the look and feel, not
 * from which method was called.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.util.LRUCache;
import com.fenvetro.util.SingletonLanguageController;

import java.util.Locale;
import java.util.function.Supplier;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@NonNls
public abstract class CachingResourceGetter<T> implements ResourceGetter<T> {

    private final String resourcePrefix;
    private final String name;
    private final boolean hasThemeVariations;
    private final boolean hasLanguageVariations;
    /**
     * Read on every path build, so after a language change later calls produce a different path
     * and therefore a different cache key.
     */
    private final Supplier<Locale> localeProvider;

    /**
     * Defaults the locale source to the singleton language controller.
     */
    protected CachingResourceGetter(
            @NotNull String resourcePrefix,
            @NonNls @NotNull String name,
            boolean hasThemeVariations,
            boolean hasLanguageVariations
    ) { this(resourcePrefix, name, hasThemeVariations, hasLanguageVariations, SingletonLanguageController::getLanguage); }

    protected CachingResourceGetter(
            @NotNull String resourcePrefix,
            @NonNls @NotNull String name,
            boolean hasThemeVariations,
            boolean hasLanguageVariations,
            @NotNull Supplier<Locale> localeProvider
    ) {
        this.resourcePrefix = resourcePrefix;
        this.name = name;
        this.hasThemeVariations = hasThemeVariations;
        this.hasLanguageVariations = hasLanguageVariations;
        this.localeProvider = localeProvider;
    }

    @NotNull
    public T getResource(@Nullable SeahorseLookAndFeel laf) {
        String resource = getResourceName(laf);

        // The full path is the cache key, so getters that share a cache and produce the same path
        // share one loaded resource; createResource runs only on a cache miss.
        return getCache().computeIfAbsent(resource, this::createResource);
    }

    @Override
    public T getDarkResource(SeahorseLookAndFeel laf) { return getResource(laf); }

    @Override
    public T getBrightResource(SeahorseLookAndFeel laf) { return getResource(laf); }

    @NotNull
    protected abstract LRUCache<String, T> getCache();

    @NotNull
    protected abstract T createResource(@NotNull String resourceName);

    @NotNull
    protected abstract String getResourceExtension();

    /**
     * Builds the resource name from the prefix, then (for resources with theme variations) the color theme folder
     * when a look and feel is given and, for resources that also have language variations, the language folder
     * (zh_CN, zh_TW, or en_US for any other locale), followed by the name and the resource extension.
     */
    @NotNull
    private String getResourceName(@Nullable SeahorseLookAndFeel laf) {
        // No separator is added after the prefix, so the prefix must end with '/' for the folders
        // and name to form a valid path.
        StringBuilder builder = new StringBuilder(resourcePrefix);

        if (hasThemeVariations) {
            // A null look and feel skips only the theme folder; the language folder can still be
            // appended after it.
            if (laf != null) {
                String colorTheme = laf.getColorPalette().getColorSpace().getShortName();

                builder.append(colorTheme).append('/');
            }

            // Nested inside the theme check, so language folders apply only to getters that also
            // have theme variations.
            if (hasLanguageVariations) {
                builder.append(getLocalizedPrefix());
            }
        }

        // Example: prefix "/img/", theme short name S, locale zh_TW, name "logo" and extension
        // ".png" give "/img/S/zh_TW/logo.png".
        return builder
                .append(name)
                .append(getResourceExtension())
                .toString();
    }

    @NotNull
    private String getLocalizedPrefix() {
        // Locale.toString includes any variant or script, so a zh_TW locale carrying a script tag
        // does not match a case and falls back to en_US/.
        String locale = localeProvider.get().toString();

        switch (locale) {
            case "zh_CN":
            case "zh_TW":
                return locale + "/";

            default:
                return "en_US/";
        }
    }
}
