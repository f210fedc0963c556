package com.fenvetro.tos.math;

import com.fenvetro.tos.data.Instrument;

/**
 * Implemented by InstrumentBuilder, which builds instruments for unknown symbols.
 */
public interface InstrumentSource {

    // this method also may create new instruments! it should invoke all the necessary initialization steps
    public Instrument getInstrument(String symbol);

}
