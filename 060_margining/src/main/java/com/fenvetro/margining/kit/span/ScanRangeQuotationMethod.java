package com.fenvetro.margining.kit.span;

/**
 * How a SPAN scan range is quoted: as an amount of price or as a percentage of the price.
 */
public enum ScanRangeQuotationMethod {
    ABSOLUTE,
    PERCENTAGE
}
