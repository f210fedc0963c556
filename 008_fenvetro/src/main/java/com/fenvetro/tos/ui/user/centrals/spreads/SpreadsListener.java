/*
 * Callbacks from SpreadsAgent: a quote refresh for existing spreads, or a new set of spread nodes.
 */
package com.fenvetro.tos.ui.user.centrals.spreads;

import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.util.Collection;

public interface SpreadsListener {
    public void spreadsQuotesUpdated();
    public void spreadsChanged(Collection<OrderDataNode> spreads);
}
