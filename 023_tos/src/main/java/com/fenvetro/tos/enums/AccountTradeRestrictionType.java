package com.fenvetro.tos.enums;

import org.jetbrains.annotations.Nullable;

/**
 * Trade restriction type applied for a specific account
 */
public enum AccountTradeRestrictionType implements KeyId<String> {
    /**
     * Only opening trade orders are allowed
     */
    OPENING_ONLY("OPENING ONLY"),
    /**
     * Only closing trade orders are allowed
     */
    CLOSING_ONLY("CLOSING ONLY"),
    /**
     * Only buy trade orders are allowed
     */
    BUY_ONLY("BUY ONLY"),
    /**
     * Only sell trade orders are allowed
     */
    SELL_ONLY("SELL ONLY"),
    /**
     * All trading is prohibited
     */
    NO_TRADING("NO TRADING");

    private final String id;

    AccountTradeRestrictionType(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Returns null for an unknown id; pass a default to the two-argument form if null is not
     * acceptable.
     */
    public static AccountTradeRestrictionType parseById(String id) {
        return parseById(id, null);
    }

    /**
     * Matching uses the spaced text, such as "NO TRADING", compared exactly. A null or unmatched
     * id returns defaultRestriction.
     */
    public static AccountTradeRestrictionType parseById(String id,
            @Nullable AccountTradeRestrictionType defaultRestriction)
    {
        for (AccountTradeRestrictionType restriction : values()) {
            if (restriction.id.equals(id)) {
                return restriction;
            }
        }

        return defaultRestriction;
    }

    /**
     * Yields the spaced id rather than the constant name, so valueOf cannot read it back.
     */
    @Override
    public String toString() {
        return id;
    }
}
