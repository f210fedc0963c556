/*
 * Order sheet panel that subscribes a quote agent to the displayed order nodes. On market quote
 * updates, it stores each node's mark price for the given order management system and sets the
 * same nodes again to refresh the sheet. setEntities keeps the node collection and replaces the
 * subscription, so it must run before updates arrive.
 */
package com.fenvetro.tos.ui.user.olist;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.centrals.quotes.OmsDependentFullQuoteListener;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.util.Collection;
import java.util.Map;

class IseSpreadsPanel extends OrderSheetPanel implements OmsDependentFullQuoteListener {
	private final FullQuoteAgent agent;
	private Collection<OrderDataNode> spreads;

	IseSpreadsPanel(ContextDescriptor cd) {
		super(cd);
		this.agent = new FullQuoteAgent(cd);
		this.agent.setListener(this);
	}

	@Override
	protected void setEntities(Collection<OrderDataNode> nodes) {
		super.setEntities(nodes);
		this.spreads = nodes;
		this.agent.setSubscription(nodes);
	}

	@Override
	public void fullQuotesUpdated(final OrderManagementSystem oms, FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
		// Only market updates carry the mark price, so other update types are ignored.
		if (updateType != FullQuoteUpdateType.MARKET)
			return;
		updateQuotes(oms);
	}

	@Override
	protected OSheetControls createOSheetControls(ContextDescriptor cd) {
		return UIName.set(
				new OSheetControls(cd, statuscd, true),
				"IseSpreadsPanel.1"
		);
	}

	private void updateQuotes(OrderManagementSystem oms) {
		for (OrderDataNode node: spreads) {
			FullQuote fq = agent.getFullQuote(node);
			node.setCachedMarkPrice(fq.getMark(oms));
		}
		// Calls the superclass directly so a quote update refreshes the sheet without resetting
		// the agent's subscription.
		super.setEntities(spreads);
	}
}
