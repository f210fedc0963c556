package com.fenvetro.tos.permissions.account;

import com.fenvetro.security.auth.permissions.AbstractPermission;

/**
 * Represents a user's permission to receive real time quotes from particular {@link QuoteSource source}.
 *
 * @see QuoteRule
 */
public class QuotePermission extends AbstractPermission {

    private final QuoteSource source;

    public static final String FACTORY_CONTEXT = "tos.quote";
    public static final String PREFIX = FACTORY_CONTEXT + ".";

    private QuotePermission(QuoteSource source) {
        // The name is "tos.quote." plus the source name, e.g. "tos.quote.X". It is built by the
        // same getKey that QuoteRule uses, so a rule's key equals the matching permission name.
        super(getKey(source));
        this.source = source;
    }

    public static String getKey(QuoteSource source) {
        return PREFIX + source.name();
    }

    public QuoteSource getSource() {
        return source;
    }

    /**
     * Returns real-time quote permission for particular {@link QuoteSource source}.
     */
    public static QuotePermission get(QuoteSource source) {
        // A new instance is built on every call; nothing is cached.
        return new QuotePermission(source);
    }

    @Override
    public String getDescription() {
        return composeDescription(source);
    }

    static String composeDescription(QuoteSource source) {
        return "Real time quotes for " + source;
    }
}
