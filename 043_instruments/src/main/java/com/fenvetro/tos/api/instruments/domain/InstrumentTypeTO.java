/*
 * Instrument types, split by comments into groups; reordering the constants changes ordinal-based
 * comparisons.
 */
package com.fenvetro.tos.api.instruments.domain;

public enum InstrumentTypeTO {
    // NON-DERIVATIVES
    CASH,
    MANUAL,
    BOND,
    FUND,
    INDEX,
    STOCK,
    ETF,
    WARRANT,
    RIGHT,
    FOREX,

    // DERIVATIVES
    PRODUCT,
    FUTURE,
    OPTION,

    // NGA
    FOREX_CASH;
}
