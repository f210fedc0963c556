/*
 * Distinguishes two lookup filter categories, basic and forex.
 */
package com.fenvetro.tos.enums;

public enum FilterCategory {
    BASIC_LOOKUP,
    FOREX_LOOKUP
}
