package com.fenvetro.tos.qdext;

/**
 * Package-private holder of field flag constants.
 */
class MarketFieldFlags {
    /** Filter out toWMPD file fields for composite records */
    static final int FLAG_COMPOSITE_ONLY = 1;
    /** Filter out toWMPD file fields for history with zero period (incl. ticker history) */
    static final int FLAG_PERIOD_ZERO_ONLY = 2;
    /** Filter out toWMPD file fields for non-zero aggregation period history (neither ticker nor snapshot) */
    static final int FLAG_PERIOD_NONZERO_ONLY = 4;
    /** Filter out toWMPD file fields for dayly(>=DAY) aggregation period history */
    static final int FLAG_PERIOD_DAYLY_ONLY = 8;
    /** Show additional "xQuote[Time/Nanos]" fields in Trade, Time&Sale and Candle */
    static final int FLAG_QUOTE_TIMES = 16;
}
