/*
 * Maps token-type names to enum constants through a lookup table filled once when the class loads.
 */
package com.fenvetro.tos.auth.oauth.client;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

@NonNls
public enum TokenType {
    TOKEN_TYPE_UNKNOWN(""),
    TOKEN_TYPE_BEARER("Bearer"),
    TOKEN_TYPE_ACCESS("access");

    /**
     * Filled by the static block below, which runs only after all constants are constructed.
     */
    private final static Map<String, TokenType> TOKEN_TYPES = new HashMap<>(TokenType.values().length);
    private final String name;

    static {
        for (TokenType el : TokenType.values()) {
            TOKEN_TYPES.put(el.getName(), el);
        }
    }

    TokenType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Exact, case-sensitive match: "Bearer" gives TOKEN_TYPE_BEARER, "" gives TOKEN_TYPE_UNKNOWN,
     * and "bearer" or null throws IllegalArgumentException.
     */
    public static TokenType byName(String name) {
        if (!TOKEN_TYPES.containsKey(name))
            throw new IllegalArgumentException("Unknown token type - type=" + name);
        return TOKEN_TYPES.get(name);
    }
}
