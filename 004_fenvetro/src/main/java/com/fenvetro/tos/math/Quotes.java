/*
 * Adapts a FullQuoteAccessorProvider into a QuoteProvider by returning the InstrumentQuote view of
 * each instrument's accessor.
 */
package com.fenvetro.tos.math;

import com.fenvetro.tos.data.Instrument;

public class Quotes implements QuoteProvider {

    private final FullQuoteAccessorProvider quotes;

    public Quotes(FullQuoteAccessorProvider quotes) {
        this.quotes = quotes;
    }

    @Override
    public InstrumentQuote getQuote(Instrument instrument) {
        return quotes.getFullQuoteAccessor(instrument).asInstrumentQuote();
    }
}
