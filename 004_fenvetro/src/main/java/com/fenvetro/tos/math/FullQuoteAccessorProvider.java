/*
 * Maps an instrument to the FullQuoteAccessor holding its quote data.
 */
package com.fenvetro.tos.math;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.quotes.FullQuoteAccessor;

public interface FullQuoteAccessorProvider {

    public FullQuoteAccessor getFullQuoteAccessor(Instrument instrument);
}
