/*
 * Maps the single-letter data type codes of fundamentals records to constants, with UNKNOWN as the
 * result for any code that matches none.
 */
package com.fenvetro.tos.data.fundamentals;

import java.util.HashMap;
import java.util.Map;

public enum FundamentalsDataType {
    ALPHANUMERIC("A"),
    NUMERIC("N"),
    NOTE("L"),
    // UNKNOWN for internal use. Not corresponding to any database value.
    UNKNOWN(null);

    private String csvName;

    // Populate map with names
    private static final Map<String, FundamentalsDataType> DATA_TYPES = new HashMap<>(FundamentalsDataType.values().length);

    static {
        // UNKNOWN's null code is stored too, so looking up null returns UNKNOWN straight from the
        // map.
        for (FundamentalsDataType type : FundamentalsDataType.values()) {
            DATA_TYPES.put(type.getCsvName(), type);
        }
    }

    FundamentalsDataType(String csvName) {
        this.csvName = csvName;
    }

    public String getCsvName() {
        return csvName;
    }

    public static FundamentalsDataType getByCsvValue(String dataTypeName) {
        FundamentalsDataType result = DATA_TYPES.get(dataTypeName);

        return result != null ? result : UNKNOWN;
    }
}
