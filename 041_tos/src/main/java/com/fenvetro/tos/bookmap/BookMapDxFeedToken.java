/*
 * Immutable serializable pair of a token string and a long expiration, set once in the constructor
 * and only read back through the getters.
 */
package com.fenvetro.tos.bookmap;

import java.io.Serializable;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Class holds dxFeed API authentication token and its expiration date.
 */
@NonNls
public class BookMapDxFeedToken implements Serializable {
    private static final long serialVersionUID = -7108824500133391931L;

    private final String value;
    /**
     * No unit or clock is fixed here; the value is stored and returned exactly as passed.
     */
    private final long expiration;

    public BookMapDxFeedToken(@NotNull String value, long expiration) {
        this.value = value;
        this.expiration = expiration;
    }

    @NotNull
    public String getValue() {
        return value;
    }

    public long getExpiration() {
        return expiration;
    }
}
