/*
 * Platform types; UNKNOWN makes both isTda and isSchwab false.
 */
package com.fenvetro.tos.enums;

public enum PlatformDcType {
    UNKNOWN, TDA, SCHW;

    public boolean isTda() {
        return this == TDA;
    }

    public boolean isSchwab() {
        return this == SCHW;
    }
}
