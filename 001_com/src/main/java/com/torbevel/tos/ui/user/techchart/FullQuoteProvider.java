/*
 * Declares a lookup returning a full quote for a symbol string.
 */
package com.torbevel.tos.ui.user.techchart;

import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;

public interface FullQuoteProvider {

	FullQuote getFullQute(String symbol);
}
