package com.fenvetro.tos.ui.user.oauth;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A named query parameter with its value; a parameter without a fixed value gets one with
 * {@link #withValue(String)}.
 */
@NonNls
public final class QueryParameter {
    private final @NotNull String name;
    private final @Nullable String value;

    public QueryParameter(@NotNull String name) {
        this(name, null);
    }

    public QueryParameter(@NotNull String name, @Nullable String value) {
        this.name = name;
        this.value = value;
    }

    public @NotNull String getName() {
        return name;
    }

    /**
     * Returns the value, or null for a parameter that has none yet.
     */
    public @Nullable String getValue() {
        return value;
    }

    /**
     * Returns a parameter of the same name with the given value.
     */
    public @NotNull QueryParameter withValue(@Nullable String value) {
        return new QueryParameter(name, value);
    }

    /**
     * Returns the parameter as "name=value", both URL-encoded in UTF-8; no value gives "name=".
     */
    public @NotNull String toUrl() {
        return encode(name) + "=" + (value == null ? "" : encode(value));
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return toUrl();
    }
}
