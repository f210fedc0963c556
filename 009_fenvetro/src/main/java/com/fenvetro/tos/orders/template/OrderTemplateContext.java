/*
 * Supplies template code with pair-trading mode, instrument classes by underlying symbol,
 * real-account status and minimum price increments per order.
 */
package com.fenvetro.tos.orders.template;

import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.data.OrderData;
import com.dxfeed.glossary.PriceIncrements;

public interface OrderTemplateContext {

	public boolean isPairTrading();

	public InstrumentClass getInstrumentClass(String underlyingSymbol);

	public boolean isTDARealAccount();

	public PriceIncrements getMinimumPriceIncrements(OrderData template);

}
