/*
 * Maps each asset group to a one-letter code and finds the constant for a code by a linear scan
 * over values(), throwing IllegalArgumentException when the code is unknown or null.
 */
package com.fenvetro.tos.data.etfholding;

public enum AssetGroup {
    BOND("B"),
    SHORT_TERM("C"),
    EQUITY("S"),
    OPTION("O"),
    FUTURE("F"),
    CASH("M"),
    SPOT("P"),
    FORWARD("W");

    private final String code;

    AssetGroup(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static AssetGroup getByCode(String code) {
        for (AssetGroup ag : values()) {
            if (ag.getCode().equals(code))
                return ag;
        }
        throw new IllegalArgumentException(code);
    }
}
