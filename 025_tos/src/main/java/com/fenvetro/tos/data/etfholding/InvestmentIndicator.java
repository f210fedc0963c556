/*
 * Lists how a holding is held, each with a short code, and finds a constant by exact code match,
 * throwing IllegalArgumentException when none matches.
 */
package com.fenvetro.tos.data.etfholding;

public enum InvestmentIndicator {
    LONG_TERM("LT"),
    SHORT_TERM("ST"),
    LONG_FUTURE("FT"),
    SHORT_FUTURE("FS"),
    OPTION_WRITTEN("OW"),
    OPTION_PURCHASE("OP"),
    UNDEFINED("");

    private final String code;

    InvestmentIndicator(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static InvestmentIndicator getByCode(String code) {
        for (InvestmentIndicator indicator : values()) {
            // A null code matches no constant.
            if (indicator.getCode().equals(code))
                return indicator;
        }
        throw new IllegalArgumentException(code);
    }
}
