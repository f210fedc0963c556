/*
 * Mark strategies, each paired with a two-letter code; findByCode maps a code back to its
 * constant.
 */
package com.fenvetro.tos.enums;

public enum NgOmsMarkStrategy {
    BID_ASK("BA"),
    MID_POINT("MP"),
    ARB_FREE("AF");

    private final String code;

    NgOmsMarkStrategy(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Matching is case-sensitive; unknown or null codes return null.
     */
    public static NgOmsMarkStrategy findByCode(String code) {
        for (NgOmsMarkStrategy m : NgOmsMarkStrategy.values()) {
            if (m.code.equals(code)) {
                return m;
            }
        }
        return null;
    }
}
