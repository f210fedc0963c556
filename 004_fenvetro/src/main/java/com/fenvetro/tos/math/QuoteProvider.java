/*
 * Gives the InstrumentQuote view of prices for an instrument.
 */
package com.fenvetro.tos.math;

import com.fenvetro.tos.data.Instrument;

public interface QuoteProvider {

    public InstrumentQuote getQuote(Instrument instrument);
}
