/*
 * Names the three kinds of trade restriction, each with a display id that parseById looks up and
 * toString returns.
 */
package com.fenvetro.tos.data.restriction;

import com.fenvetro.tos.enums.KeyId;

import org.jetbrains.annotations.Nullable;

public enum AccountTradeRestrictionStiType implements KeyId<String> {
    PER_ACCOUNT("Per account"),
    CITI_PTP("Blackout"),
    CITI_ETP("Group");

    private final String id;

    AccountTradeRestrictionStiType(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    public static AccountTradeRestrictionStiType parseById(String id) {
        return parseById(id, null);
    }

    public static AccountTradeRestrictionStiType parseById(
            String id,
            @Nullable AccountTradeRestrictionStiType defaultApplicability) {
        for (AccountTradeRestrictionStiType type : AccountTradeRestrictionStiType.values()) {
            // Matching is exact and case-sensitive; a null or unknown id matches nothing and
            // yields the default, which the one-argument form sets to null.
            if (type.getId().equals(id)) {
                return type;
            }
        }

        return defaultApplicability;
    }

    /**
     * True for both Citi kinds, false only for PER_ACCOUNT.
     */
    public boolean isCiti() {
        return this == CITI_ETP || this == CITI_PTP;
    }

    @Override
    public String toString() {
        return id;
    }
}
