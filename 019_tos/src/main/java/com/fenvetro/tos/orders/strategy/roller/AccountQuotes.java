package com.fenvetro.tos.orders.strategy.roller;

import com.fenvetro.tos.math.InstrumentQuote;
import com.fenvetro.tos.math.QuoteProvider;

/**
 * Combines interfaces that provide quotes related to the account
 */
public interface AccountQuotes extends InstrumentQuote, QuoteProvider, RollingOptionSelector.DeltaProvider {
}
