package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.tos.enums.OrderManagementSystem;

import java.util.Map;

/**
 * Receives batches of full quotes along with the order management system they apply to.
 */
public interface OmsDependentFullQuoteListener {
    public void fullQuotesUpdated(OrderManagementSystem oms, FullQuoteUpdateType updateType, Map<String, FullQuote> updates);
}
