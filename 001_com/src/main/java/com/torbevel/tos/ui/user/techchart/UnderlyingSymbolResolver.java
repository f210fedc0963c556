/*
 * Finds the underlying symbol for a symbol, using quotes from a FullQuoteProvider. If the quote
 * has an instrument, the result is that instrument's underlying symbol. If it has no instrument
 * but has composite symbols, each leg is resolved on its own and the shared underlying is returned
 * only when all legs agree. In every other case the result is null.
 */
package com.torbevel.tos.ui.user.techchart;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.util.CollectionUtils;

public class UnderlyingSymbolResolver {
    private final FullQuoteProvider fullQuoteProvider;

    public UnderlyingSymbolResolver(FullQuoteProvider fullQuoteProvider) {
        this.fullQuoteProvider = fullQuoteProvider;
    }


    public String getUnderlyingSymbol(String optionSymbol) {
        FullQuote fq = fullQuoteProvider.getFullQute(optionSymbol);
        if (fq.getInstrument() == null && CollectionUtils.isNotEmpty(fq.getCompositeSymbols())) {
            // a composite resolves only when all its legs share one underlying symbol
            String previousUnderlyingSymbol = null;
            for (String compositeSymbol : fq.getCompositeSymbols()) {
                // Each leg is resolved from its own quote's instrument, not recursively, so a leg
                // whose quote has no instrument gives null and ends the search.
                String symbol = getUnderlyingSymbol(fullQuoteProvider.getFullQute(compositeSymbol).getInstrument());
                // Example: legs with underlyings X, X, Y return null at the third leg, while X, X
                // return X.
                if (symbol == null || previousUnderlyingSymbol != null && !symbol.equals(previousUnderlyingSymbol)) {
                    return null;
                }
                previousUnderlyingSymbol = symbol;
            }
            return previousUnderlyingSymbol;
        }
        // Also covers a quote with no instrument and no composite symbols; the helper turns the
        // null instrument into null.
        return getUnderlyingSymbol(fq.getInstrument());
    }


    private static String getUnderlyingSymbol(Instrument instrument) {
        return instrument == null ? null : instrument.getUnderlyingSymbol();
    }
}
