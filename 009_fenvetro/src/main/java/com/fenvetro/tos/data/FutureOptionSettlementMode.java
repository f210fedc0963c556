package com.fenvetro.tos.data;

import java.util.Arrays;

/**
 * Specifies the way the options on futures positions are settled
 */
public enum FutureOptionSettlementMode {

    /**
     * The options are cash-settled when exercised or expired in-the-money
     */
    CASH,

    /**
     * The options are settled by delivering underlying futures when exercised or expired in-the-money.
     */
    FUTURE;

    /**
     * Returns corresponding {@link FutureOptionSettlementMode} value
     * from its {@linkplain FutureOptionSettlementMode#name() name}
     *
     * @param settlementMode string representation of settlement mode
     * @return corresponding {@link FutureOptionSettlementMode} value or {@code null}
     *         if no enumeration value has been found
     */
    public static FutureOptionSettlementMode lookup(String settlementMode) {
        // Matches the name exactly and case-sensitively; null or unknown input returns null where
        // valueOf would throw.
        return Arrays.stream(values())
                .filter(val -> val.name().equals(settlementMode))
                .findFirst()
                .orElse(null);
    }
}
