/*
 * Builds an immutable pair of colon-joined strings that describe where an order came from: a
 * context string prefixed "tos:" and a from string prefixed "from:". One factory prefixes two
 * given strings as they are. The other joins a token list, using its first two tokens for the
 * context and all of its tokens for the from. A list with fewer than two tokens yields the shared
 * EMPTY value, which has "unknown" in both parts.
 */
package com.fenvetro.tos.analytics.order;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Value class representing generic order origin path. Path consists of two fields: context path and extended path.
 */
public class OrderOriginPath {
    private static final String TOKENS_DELIMITER = ":";
    public static final String CONTEXT_PREFIX = "tos" + TOKENS_DELIMITER;
    public static final String FROM_PREFIX = "from" + TOKENS_DELIMITER;
    private static final String UNKNOWN_CONTEXT = CONTEXT_PREFIX + "unknown";
    private static final String UNKNOWN_FROM = FROM_PREFIX + "unknown";
    private static final int CONTEXT_TOKENS_NUMBER = 2;
    /**
     * Fallback whose context is "tos:unknown" and whose from is "from:unknown"; it equals any path
     * built from those same two strings.
     */
    public static final OrderOriginPath EMPTY = new OrderOriginPath(UNKNOWN_CONTEXT, UNKNOWN_FROM);

    private final String context;
    private final String from;

    private OrderOriginPath(String context, String from) {
        this.context = context;
        this.from = from;
    }

    /**
     * No filtering or joining happens here: create("x", "y:z") gives context "tos:x" and from
     * "from:y:z".
     */
    public static OrderOriginPath create(String contextString, String fromString) {
        return new OrderOriginPath(CONTEXT_PREFIX + contextString, FROM_PREFIX + fromString);
    }

    public static OrderOriginPath create(@NotNull List<String> pathTokens) {
        if (pathTokens.size() < CONTEXT_TOKENS_NUMBER) {
            return EMPTY;
        }
        // For tokens ["a", "b", "c"] the context is "tos:a:b" and the from is "from:a:b:c".
        return new OrderOriginPath(createContext(pathTokens), join(FROM_PREFIX, pathTokens));
    }

    private static String createContext(List<String> pathTokens) {
        List<String> contextTokens = pathTokens.subList(0, CONTEXT_TOKENS_NUMBER);
        return join(CONTEXT_PREFIX, contextTokens);
    }

    private static String join(String prefix, List<String> tokens) {
        // Empty and null tokens are dropped before joining, and the prefix is added even when
        // nothing is left: ["a", "", "c"] gives "from:a:c", and the context tokens ["", ""] give
        // just "tos:".
        return tokens.stream().filter(StringUtils::isNotEmpty).collect(Collectors.joining(TOKENS_DELIMITER, prefix, ""));
    }

    public String getContext() {
        return context;
    }

    public String getFrom() {
        return from;
    }

    @Override
    public String toString() {
        // Only the from part is rendered, so two paths with different contexts can print the same
        // text while being unequal.
        return from;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OrderOriginPath that = (OrderOriginPath) o;
        return Objects.equals(context, that.context) &&
                Objects.equals(from, that.from);
    }

    @Override
    public int hashCode() {
        return Objects.hash(context, from);
    }
}
