// Stand-in for com.dxfeed.ipf.InstrumentProfileType of the outside dxFeed API, which no registry
// serves.
package com.dxfeed.ipf;

/**
 * The kinds of instrument a profile's TYPE field names, by the constant's name.
 */
public enum InstrumentProfileType {
    FOREX,
    BOND,
    INDEX,
    STOCK,
    ETF,
    MUTUAL_FUND,
    PRODUCT,
    FUTURE,
    OPTION,
    OTHER
}
