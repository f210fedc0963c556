/*
 * Command kinds whose code is the constant name itself; findByCode throws IllegalArgumentException
 * for any other string.
 */
package com.fenvetro.tos.enums;

public enum SyncCommandType {
    MAKE,
    CANCEL;

    public String getCode() {
        return name();
    }

    public static SyncCommandType findByCode(String code) {
        return valueOf(code);
    }
}
