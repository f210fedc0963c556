/*
 * Answers order template queries for one context and account: pair trading state and instrument
 * class come from the context descriptor, the real-account flag from the account key, and price
 * increments from the order itself.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.orders.template.OrderTemplateContext;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.pairstrading.PairsTradingGadget;
import com.dxfeed.glossary.PriceIncrements;

/**
 * Generic order edit context.
 */
public class OrderTemplateContextImpl implements OrderTemplateContext {

	private final ContextDescriptor cd;

	private final AccountKey accountKey;

	public OrderTemplateContextImpl(ContextDescriptor cd, AccountKey accountKey) {
		this.cd = cd;
		this.accountKey = accountKey;
	}

	public boolean isPairTrading() {
		return PairsTradingGadget.PAIRS_TRADING.getValue(cd);
	}

	public InstrumentClass getInstrumentClass(String underlyingSymbol) {
		return InstrumentAgent.getInstrumentClass(cd, underlyingSymbol);
	}

	public boolean isTDARealAccount() {
		return accountKey.isTDAGreenAccount();
	}

	/**
	 * Returns the order's own increments; neither the context nor the account plays any part here.
	 */
	public PriceIncrements getMinimumPriceIncrements(OrderData data) {
		return data.getPriceIncrements();
	}
}
