/*
 * Lists the forex trading types, each tied to a cost calculation method, and maps the two
 * transitional types to the type each one moves to. Codes are the constant names, so findByCode
 * reverses getCode. A null or empty code falls back to a default that the caller supplies.
 */
package com.fenvetro.tos.enums;

import java.util.EnumMap;
import java.util.Map;

public enum ForexTradingType {

    /**
     * Transitional type, its target type is {@link #TOS_BASED}.
     */
    PRE_TOS_BASED(CostCalcMethod.AVERAGE),

    /**
     * Transitional type, its target type is {@link #NET_BASED}.
     */
    PRE_NET_BASED(CostCalcMethod.FIFO),

    /**
     * Cost calculation method is AVERAGE.
     */
    NET_BASED(CostCalcMethod.AVERAGE),

    @Deprecated
    POSITION_BASED(CostCalcMethod.FIFO),

    /**
     * Cost calculation method is FIFO.
     */
    TOS_BASED(CostCalcMethod.FIFO)

    ;

    public static final ForexTradingType DEFAULT = NET_BASED;

    /**
     * Only the two PRE_ types are keys here. A transitional type may use a different method than
     * its target: PRE_TOS_BASED is AVERAGE, while TOS_BASED is FIFO.
     */
    private static final Map<ForexTradingType, ForexTradingType> TRANSITIONAL_TO_TARGET;

    static {
        TRANSITIONAL_TO_TARGET = new EnumMap<>(ForexTradingType.class);
        TRANSITIONAL_TO_TARGET.put(PRE_TOS_BASED, TOS_BASED);
        TRANSITIONAL_TO_TARGET.put(PRE_NET_BASED, NET_BASED);
    }

    private final CostCalcMethod costCalcMethod;

    ForexTradingType(CostCalcMethod costCalcMethod) {
        this.costCalcMethod = costCalcMethod;
    }

    public CostCalcMethod getCostCalcMethod() {
        return costCalcMethod;
    }

    public String getCode() {
        return name();
    }

    public boolean isSettledImmediately() {
        return this == POSITION_BASED;
    }

    public static ForexTradingType findByCode(String code, ForexTradingType defValue) {
        // An unknown non-empty code makes valueOf throw IllegalArgumentException instead of
        // returning defValue.
        return code == null || code.isEmpty() ? defValue : ForexTradingType.valueOf(code);
    }

    public static boolean isTransitionalType(ForexTradingType type) {
        return TRANSITIONAL_TO_TARGET.keySet().contains(type);
    }

    /**
     * Returns null for any type that is not transitional.
     */
    public static ForexTradingType getTargetType(ForexTradingType transitionalType) {
        return TRANSITIONAL_TO_TARGET.get(transitionalType);
    }
}
