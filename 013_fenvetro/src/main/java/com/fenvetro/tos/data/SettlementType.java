/*
 * Pairs AM and PM settlement with one-letter char codes, decoding 'A' or 'P' back to a constant.
 */
package com.fenvetro.tos.data;

public enum SettlementType {
    AM('A'), PM('P');

    private final char code;

    SettlementType(char code) {
        this.code = code;
    }

    public char getCode() {
        return code;
    }

    public static SettlementType decodeFromChar(char code) {
        for (SettlementType type : values()) {
            if (type.getCode() == code)
                return type;
        }
        // Any other char, including lowercase 'a', raises an exception rather than returning null.
        throw new IllegalArgumentException("There is no SettlementType type with code=" + code);
    }
}
