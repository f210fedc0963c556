package com.fenvetro.tos.api;

import com.fenvetro.tos.data.Instrument;

/**
 * {@code HaltedInstrumentException} denotes the case when the instrument of an order is halted.
 */
public class HaltedInstrumentException extends OrderRejectedException {
    private final Instrument instrument;

    public HaltedInstrumentException(Instrument instrument) {
        // Reads the symbol immediately, so a null instrument throws NullPointerException here.
        super(String.format("The instrument %s is halted", instrument.getSymbol()));
        this.instrument = instrument;
    }

    public Instrument getInstrument() {
        return instrument;
    }
}
