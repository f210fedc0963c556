/*
 * Maps one-character transaction codes of fundamentals records, including a single space for
 * unchanged tuples, to constants. getByCsvValue returns UNKNOWN for any code not in the table,
 * including null.
 */
package com.fenvetro.tos.data.fundamentals;

import java.util.HashMap;
import java.util.Map;

public enum FundamentalsTransactionType {
    // Some tuples have a blank transaction type.
    UNCHANGED(" "),
    ADD("A"),
    DELETE("D"),
    UPDATE("U"),
    READ("R"),
    // UNKNOWN for internal use. Not corresponding to any database value.
    UNKNOWN(null);

    private final String csvName;

    private static final Map<String, FundamentalsTransactionType> TRANSACTION_TYPES = new HashMap<>(FundamentalsTransactionType.values().length);

    static {
        for (FundamentalsTransactionType type : FundamentalsTransactionType.values()) {
            TRANSACTION_TYPES.put(type.getCsvName(), type);
        }
    }

    FundamentalsTransactionType(String csvName) {
        this.csvName = csvName;
    }

    public String getCsvName() {
        return csvName;
    }

    public static FundamentalsTransactionType getByCsvValue(String transactionTypeName) {
        // The lookup is exact. Only a single space gives UNCHANGED, and other whitespace or
        // lowercase letters give UNKNOWN.
        FundamentalsTransactionType result = TRANSACTION_TYPES.get(transactionTypeName);

        return result != null ? result : UNKNOWN;
    }
}
