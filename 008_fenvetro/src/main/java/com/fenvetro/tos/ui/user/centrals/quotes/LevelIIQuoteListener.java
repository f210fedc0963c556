package com.fenvetro.tos.ui.user.centrals.quotes;

import java.util.Map;

/**
 * Receives a symbol's market maker book, keyed by market maker and exchange.
 */
public interface LevelIIQuoteListener {
    public void levelIIQuoteUpdated(String symbol, Map<LevelIIQuoteCentral.MMKey, FullQuote> updates);
}
