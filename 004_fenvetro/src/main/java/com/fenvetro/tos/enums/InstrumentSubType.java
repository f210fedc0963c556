/*
 * Lists instrument subtypes, each bound to the instrument type it refines, with UNDEFINED bound to
 * none.
 */
package com.fenvetro.tos.enums;

public enum InstrumentSubType {
    UNDEFINED(null),
    COMMON_STOCK(InstrumentType.STOCK),
    PREFERRED_STOCK(InstrumentType.STOCK),
    CONVERTIBLE_STOCK(InstrumentType.STOCK),
    GOVERNMENT_BOND(InstrumentType.BOND),
    GNMA_BOND(InstrumentType.BOND),
    CORPORATE_BOND(InstrumentType.BOND),
    MUNICIPAL_BOND(InstrumentType.BOND),
    CONVERTIBLE_BOND(InstrumentType.BOND),
    MUTUAL_FUND(InstrumentType.FUND),
    MONEY_MARKET_FUND(InstrumentType.FUND),
    NARROW_BASED_INDEX(InstrumentType.INDEX),
    BROAD_BASED_INDEX(InstrumentType.INDEX),

    ;
    private final transient InstrumentType instrumentType;

    /**
     * Scans for an exact, case-sensitive name match. Unlike valueOf, an unknown or null name
     * returns defaultValue instead of throwing.
     */
    public static InstrumentSubType find(String name, InstrumentSubType defaultValue) {
        for (InstrumentSubType subType : values()) {
            if (subType.name().equals(name))
                return subType;
        }
        return defaultValue;
    }

    InstrumentSubType(InstrumentType instrumentType) {
        this.instrumentType = instrumentType;
    }

    /**
     * Returns null for UNDEFINED, so callers must check the result before using it.
     */
    public InstrumentType getInstrumentType() {
        return instrumentType;
    }

}
