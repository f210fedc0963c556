/*
 * Lets listeners that ignore the order management system receive full-quote updates: the OMS-aware
 * callback drops oms and forwards to the two-argument method.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.tos.enums.OrderManagementSystem;

import java.util.Map;

public interface FullQuoteListener extends OmsDependentFullQuoteListener {

    @Override
    default void fullQuotesUpdated(OrderManagementSystem oms, FullQuoteUpdateType updateType, Map<String, FullQuote> fullQuotes) {
        fullQuotesUpdated(updateType, fullQuotes);
    }

    void fullQuotesUpdated(FullQuoteUpdateType updateType, Map<String, FullQuote> fullQuotes);
}
