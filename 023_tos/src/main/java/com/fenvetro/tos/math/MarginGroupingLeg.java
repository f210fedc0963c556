package com.fenvetro.tos.math;

import com.fenvetro.tos.data.Instrument;

public class MarginGroupingLeg {
    private final Instrument instrument;
    private final double quantity;

    MarginGroupingLeg(Instrument instrument, double coerced_quantity) {
        this.instrument = instrument;
        // For example, coerced quantity 200 with SPC 100 gives 2. An SPC of zero gives infinity,
        // or NaN for a zero quantity.
        this.quantity = coerced_quantity / instrument.getSPC();
    }

    public Instrument getInstrument() {
        return instrument;
    }

    /**
     * Returns the quantity of the leg: the coerced quantity divided by the instrument's SPC.
     */
    public double getQuantity() {
        return quantity;
    }
}
