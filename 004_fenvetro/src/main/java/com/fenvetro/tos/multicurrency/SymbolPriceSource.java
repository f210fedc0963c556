/*
 * Supplies the current price for a symbol, or throws if it is unknown.
 */
package com.fenvetro.tos.multicurrency;

import com.fenvetro.tos.api.InstrumentNotFoundException;

public interface SymbolPriceSource {

    double getPrice(String symbol) throws InstrumentNotFoundException;
}
