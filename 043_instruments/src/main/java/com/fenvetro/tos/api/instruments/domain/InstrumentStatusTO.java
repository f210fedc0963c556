/*
 * Instrument status values; reordering them changes the results of enum compareTo.
 */
package com.fenvetro.tos.api.instruments.domain;

public enum InstrumentStatusTO {
    OPEN,
    HALTED,
    PHANTOM,
}
