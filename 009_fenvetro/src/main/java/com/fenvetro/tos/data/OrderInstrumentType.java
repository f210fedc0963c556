/*
 * Lists instrument kinds by the instrument's own type and, for the option derivatives, the type of
 * its parent, and matches(Instrument) tests an instrument against both. Constants built from a
 * single type leave parentType null, and then only the instrument's own type is compared. The four
 * derivative constants each pair OPTION with a parent type, so one option instrument can match
 * OPTION and also one of them.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.InstrumentType;

/**
 * Instrument type and its parent instrument type.
 * May be used to detect instrument by type and type of its parent.
 */
public enum OrderInstrumentType {

    /* ======= constants ======= */

    ETF(InstrumentType.ETF),
    FUND(InstrumentType.FUND),
    BOND(InstrumentType.BOND),
    RIGHT(InstrumentType.RIGHT),
    STOCK(InstrumentType.STOCK),
    WARRANT(InstrumentType.WARRANT),
    FUTURE(InstrumentType.FUTURE),
    FOREX(InstrumentType.FOREX),
    OPTION(InstrumentType.OPTION),

    /* --------------- derivatives --------------- */

    ETF_OPTION(InstrumentType.OPTION, InstrumentType.ETF),
    INDEX_OPTION(InstrumentType.OPTION, InstrumentType.INDEX),
    STOCK_OPTION(InstrumentType.OPTION, InstrumentType.STOCK),
    FUTURES_OPTION(InstrumentType.OPTION, InstrumentType.FUTURE);

    /* ======= fields ======= */

    private final InstrumentType selfType;
    private final InstrumentType parentType;

    /* ======= constructors ======= */

    OrderInstrumentType(InstrumentType selfType) {
        this(selfType, null);
    }

    OrderInstrumentType(InstrumentType selfType, InstrumentType parentType) {
        this.selfType = selfType;
        this.parentType = parentType;
    }

    /* ======= public methods ======= */

    public boolean matches(Instrument instrument) {
        // Checked first, so an instrument whose own type differs returns false without the parent
        // instrument ever being read.
        if (instrument.getType() != selfType) {
            return false;
        }
        if (parentType != null) {
            // Example: an OPTION whose parent is an INDEX matches INDEX_OPTION but not
            // STOCK_OPTION. getType() is called straight on the parent, so a derivative constant
            // needs an instrument whose getParentInstrument() returns a non-null value.
            return instrument.getParentInstrument().getType() == parentType;
        }
        return true;
    }

    public InstrumentType getSelfType() {
        return selfType;
    }

    /**
     * Null for the nine single-type constants, ETF through OPTION.
     */
    public InstrumentType getParentType() {
        return parentType;
    }

}
