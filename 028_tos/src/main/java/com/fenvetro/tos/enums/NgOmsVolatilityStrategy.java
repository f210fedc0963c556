/*
 * Volatility strategies keyed by two-letter codes, with findByCode doing the reverse lookup by
 * exact code.
 */
package com.fenvetro.tos.enums;

public enum NgOmsVolatilityStrategy {
    INDIVIDUAL_IMPLIED("II"),
    SMILE_APPROXIMATION("SA");

    private final String code;

    NgOmsVolatilityStrategy(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns null, not an exception, when nothing matches, e.g. "ii" or null.
     */
    public static NgOmsVolatilityStrategy findByCode(String code) {
        for (NgOmsVolatilityStrategy m : NgOmsVolatilityStrategy.values()) {
            if (m.code.equals(code)) {
                return m;
            }
        }
        return null;
    }
}
