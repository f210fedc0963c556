/*
 * Names the six fields that describe a forex instrument, in a fixed order.
 */
package com.fenvetro.tos.enums;

public enum ForexInstrumentFields {
    TYPE,
    SYMBOL,
    DESCRIPTION,
    CURRENCY,
    PRICE_INCREMENTS,
    TRADIING_HOURS
}
