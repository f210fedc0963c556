/*
 * Reads an authorization redirect URI into its error, error description, state and code query
 * values, each null when absent. The constructor parses the raw query once through parseParams,
 * and isRedirectUri tells whether the URI is the configured redirect target at all. parseParams is
 * also public for decoding other raw query strings.
 */
package com.fenvetro.tos.ui.user.oauth.cafe;

import com.fenvetro.tos.ui.user.oauth.QueryParameter;
import com.fenvetro.tos.ui.user.oauth.QueryParameters;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents CAFE Web-Client authentication response
 */
@NonNls
public class CafeAuthResponse {
    /**
     * Kept for the scheme and path check in isRedirectUri.
     */
    private final URI uri;

    private final String error;
    private final String errorDescription;
    private final String state;
    private final String code;

    private CafeAuthResponse(@NotNull URI uri) {
        this.uri = uri;

        // The raw query is split on '&' and '=' before percent-decoding, so an encoded '&' inside
        // a value stays part of that value.
        Map<String, String> params = parseParams(uri.getRawQuery());

        this.error = extract(QueryParameters.ERROR, params);
        this.errorDescription = extract(QueryParameters.ERROR_DESCRIPTION, params);
        this.state = extract(QueryParameters.STATE, params);
        this.code = extract(QueryParameters.CODE, params);
    }

    public static @NotNull CafeAuthResponse parse(@NotNull String uri) throws URISyntaxException {
        return new CafeAuthResponse(new URI(uri));
    }

    /**
     * Compares only scheme and path, so host, port and query are ignored. Throws
     * URISyntaxException if the configured redirect value is not a valid URI.
     */
    public boolean isRedirectUri() throws URISyntaxException {
        URI uri = new URI(QueryParameters.REDIRECT_URI.getValue());
        return Objects.equals(this.uri.getScheme(), uri.getScheme())
            && Objects.equals(this.uri.getPath(), uri.getPath());
    }

    public @Nullable String getError() {
        return error;
    }

    public @Nullable String getErrorDescription() {
        return errorDescription;
    }

    public @Nullable String getState() {
        return state;
    }

    public @Nullable String getCode() {
        return code;
    }

    /**
     * Keeps only pairs with a non-empty name and value: "a=1&b=&=c&d" yields just a=1. A repeated
     * name keeps its last value, and URLDecoder turns '+' into a space. A null query gives an
     * empty, unmodifiable map.
     */
    public static @NotNull Map<String, String> parseParams(@Nullable String rawQuery) {
        if (rawQuery == null) {
            return Collections.emptyMap();
        }

        Map<String, String> result = new HashMap<>();
        String encoding = StandardCharsets.UTF_8.name();

        for (String pair : rawQuery.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0 && index < pair.length() - 1) {
                try {
                    result.put(URLDecoder.decode(pair.substring(0, index), encoding),
                            URLDecoder.decode(pair.substring(index + 1), encoding));
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is required on every Java platform, so the checked exception is only
                    // rewrapped.
                    throw new IllegalArgumentException(e);
                }
            }
        }

        return result;
    }

    private static @Nullable String extract(@NotNull QueryParameter param, @NotNull Map<String, String> params) {
        return params.get(param.getName());
    }
}
