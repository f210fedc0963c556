package com.fenvetro.suit;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Stores a proxy list in one setting: the entries joined with commas, "proxy1:8080,proxy2:3128".
 */
public final class ProxyListEncoder {
    private static final String SEPARATOR = ",";

    private ProxyListEncoder() {
    }

    public static String encode(List<String> proxies) {
        return String.join(SEPARATOR, proxies);
    }

    /**
     * Null or blank gives an empty list; blank entries are dropped.
     */
    public static List<String> decode(@Nullable String value) {
        List<String> proxies = new ArrayList<>();
        if (value != null) {
            for (String entry : value.split(SEPARATOR)) {
                if (!entry.isBlank()) {
                    proxies.add(entry.trim());
                }
            }
        }
        return proxies;
    }
}
