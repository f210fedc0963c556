/*
 * Declares how orders are registered and unregistered for quote tracking and how one leg's
 * QuoteData gets filled for a symbol.
 */
package com.fenvetro.tos.orders.autoexecutor.events.quotes;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.orders.autoexecutor.processing.QuoteData;

public interface QuoteMonitor {
    void addOrder(OrderData order);

    void removeOrder(OrderData order);

    void initQuoteData(String symbol, int legIndex, QuoteData quoteData);
}
