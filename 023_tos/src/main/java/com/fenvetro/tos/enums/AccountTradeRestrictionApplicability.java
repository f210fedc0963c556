package com.fenvetro.tos.enums;

import org.jetbrains.annotations.Nullable;

/**
 * Applicability of the trade restriction applied for a specific account
 */
public enum AccountTradeRestrictionApplicability implements KeyId<String> {
    /**
     * Restriction applicable for the underlying instrument only
     */
    UNDERLYING_ONLY("UNDERLYING ONLY"),
    /**
     * Restriction applicable for the underlying instrument and all associated derivatives
     */
    UNDERLYING_AND_DERIVATIVES("UNDERLYING AND DERIVATIVES");

    private final String id;

    AccountTradeRestrictionApplicability(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Returns null when no constant matches, so callers must handle null.
     */
    public static AccountTradeRestrictionApplicability parseById(String id) {
        return parseById(id, null);
    }

    /**
     * Compares against the spaced id, exactly and case-sensitively, not against the constant name.
     * A null or unknown id yields defaultApplicability.
     */
    public static AccountTradeRestrictionApplicability parseById(String id,
            @Nullable AccountTradeRestrictionApplicability defaultApplicability)
    {
        for (AccountTradeRestrictionApplicability applicability : values()) {
            if (applicability.id.equals(id)) {
                return applicability;
            }
        }

        return defaultApplicability;
    }

    /**
     * Yields the spaced id, so toString output parses back through parseById but not through
     * valueOf.
     */
    @Override
    public String toString() {
        return id;
    }
}
