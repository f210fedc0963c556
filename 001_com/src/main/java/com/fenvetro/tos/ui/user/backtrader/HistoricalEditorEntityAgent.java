/*
 * Keeps a list of orders priced at the think-back time rather than live. It points a
 * HistoricalFullQuoteAgent at the current orders and recomputes each order's price, P/L and greeks
 * from its historical quotes. Recalculation runs whenever the think-back time property fires, or
 * when an instrument event names an underlying used by any listed order. resubscribe hands the
 * order list to the agent, rebuilds the set of underlyings and recalculates; a flag keeps it from
 * re-entering itself.
 */
package com.fenvetro.tos.ui.user.backtrader;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.math.GreekSet;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.ThinkBackState;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.HistoricalFullQuoteAgent;
import com.fenvetro.tos.ui.user.oeditor.EditorEntityAgent;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.OrderEditingHelper;
import com.fenvetro.tos.util.OrderEditingHelperProvider;
import com.fenvetro.tos.util.TimeDef;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class HistoricalEditorEntityAgent extends EditorEntityAgent implements PropertyListener, InstrumentListener {
	/**
	 * Source of historical quotes, leg prices and instrument classes; it reports quote and
	 * instrument events back to this object.
	 */
	private final HistoricalFullQuoteAgent agent;

	/**
	 * When false, resubscribe gives the agent an empty list, so no order symbols are subscribed.
	 */
	private boolean active = true;
	/**
	 * Set for the length of one resubscribe call, so a nested call made during that work returns
	 * at once.
	 */
	private boolean resubscribing;

	/**
	 * Underlying symbols of all current order legs, rebuilt by extractUnderlyings and read by
	 * onInstrumentEvent.
	 */
	private final Set<String> underlyingSymbols = new HashSet<String>();

	public HistoricalEditorEntityAgent(ContextDescriptor cd) {
		super(cd);
		agent = new HistoricalFullQuoteAgent(cd);
			agent.setFullQuoteListener(this);
			agent.setInstrumentListener(this);
			// Any change of the think-back time re-prices every order through propertyFired.
			cd.addListener(ThinkBackState.KEY, this);
	}

	@Override
	public void propertyFired(PropertyKey<?> key) {
			if (key == ThinkBackState.KEY) {
					recalculateOrders();
			}
	}

	@Override
	public void onInstrumentEvent(InstrumentEvent e) {
			// Returns after the first matching symbol, so one event causes at most one full
			// recalculation.
			for (String symbol : e.getSymbols()) {
					if (underlyingSymbols.contains(symbol)) {
					recalculateOrders();
					return;
				}
			}
	}

	private void recalculateOrders() {
		// Runs the inherited validateChanges on each order, then fires a single list-changed event
		// rather than one per order.
		int i = entityList.size();
		while (--i >= 0) {
			OrderDataNode order = entityList.get(i);
			validateChanges(order);
		}
		entityList.fireEntityListChanged(null);
	}

	public void dispose() {
			cd.detachFromParent();
	}

	@Override
	protected void resubscribe() {
		if (resubscribing) {
			return;
		}
		try {
			resubscribing = true;
			agent.setSubscription(active ? entityList.getCopyList() : Collections.<OrderDataNode> emptyList());
			// Underlyings are rebuilt after the subscription changes, so instrument events for
			// newly added orders are recognised.
			extractUnderlyings();
			recalculateOrders();
		} finally {
			resubscribing = false;
		}

	}

	private void extractUnderlyings() {
		underlyingSymbols.clear();
		for (OrderData orderData : entityList) {
			for (OrderLeg leg : orderData.getLegs()) {
				underlyingSymbols.add(leg.getInstrument().getUnderlyingSymbol());
			}
		}
	}

	@Override
	protected void validateOrder(OrderDataNode o) {
			OrderEditingHelperProvider provider = new OrderEditingHelperProvider();
			OrderEditingHelper editingHelper = provider.getHelper(o);
			boolean old_unknown = o.order_uses_unknown_instrument;
			// The order is flagged unknown when validation fails against the instrument class the
			// agent reports for its underlying at the order's close time.
			o.order_uses_unknown_instrument = !editingHelper.validateOrderWithConditions(Collections.singletonMap(o.getUnderlyingSymbol(),
							agent.getInstrumentClass(o.getUnderlyingSymbol(), o.getCloseTime())), true);
			// on switching from unknown instrument to known - resubscribe to this instrument
			if (old_unknown && !o.order_uses_unknown_instrument) {
					resubscribeLater();
			}
	}

	@Override
	protected void setOrderPrice(OrderDataNode o) {
		// Orders on unknown instruments, and orders with a fixed price, keep their current price.
		if (o.order_uses_unknown_instrument || o.isPriceFixed()) {
			return;
		}
		double oldPrice = o.getPrice();
		o.setPrice(calculatePrice(o, o.getCloseTime(), agent));
		// The order blinks only when the recomputed close-time price differs from the old one
		// under TosMath.equals.
		if (!TosMath.equals(oldPrice, o.getPrice()))
		{
			blink(o);
		}
	}

	@Override
	protected void completeOrderCalculation(OrderDataNode o) {
		// Per leg: an option leg gets quote greeks at the think-back time once that time reaches
		// the close time. Any other leg past close counts as pure delta 1. Before close, the
		// greeks are NaN. Each leg is weighted by DV times quantity, so a 100-share stock leg with
		// DV 1 adds delta 100.
		o.setProfitLoss(computeProfitLoss(o));
		GreekSet greeks = new GreekSet();
		GreekSet tmp = new GreekSet();
		for (int i = 0; i < o.getLegsCount(); i++) {
			OrderLeg leg = o.getLeg(i);
			if (leg.getInstrument().getType() == InstrumentType.OPTION && ThinkBackState.getTimeOrNow(cd) >= o.getCloseTime())
				computeGreeks(leg.getInstrument(), tmp, ThinkBackState.getTimeOrNow(cd));
			else {
				if (ThinkBackState.getTimeOrNow(cd) >= o.getCloseTime())	{
					tmp.clear();
					tmp.setDelta(1.0);
				} else {
					tmp.setNaN();
				}
			}
			greeks.add(tmp, leg.getInstrument().getDV() * leg.getQuantity());
		}
		o.simulated_greeks = greeks;
	}

	private double computeProfitLoss(OrderDataNode o) {
			long timeOrNow = ThinkBackState.getTimeOrNow(cd);
			return computeProfitLoss(o, timeOrNow, agent);
	}

	public static double computeProfitLoss(OrderDataNode order, long timeOrNow, HistoricalFullQuoteAgent agent) {
			// Only day ids are compared, so a think-back time earlier on the close day still
			// yields a P/L. Any earlier day yields NaN.
			if (order.order_uses_unknown_instrument || TimeDef.SERVER.getByTime(timeOrNow).day_id < TimeDef.SERVER.getByTime(order.getCloseTime()).day_id) {
					return Double.NaN;
			}
			double currentPrice = calculatePrice(order, timeOrNow, agent);
			// Example: entry price 2.00, current 2.50, quantity 3, DV 100 gives 0.50 * 3 * 100 =
			// 150.
			return (currentPrice - order.getPrice()) * order.getQuantity() * order.getDV();
	}

	/**
	 * Returns the per-unit order price: the sum of leg price times leg quantity times leg DV,
	 * divided by order quantity times order DV. Example: legs at 3.00 (qty 1, DV 100) and 1.00
	 * (qty -1, DV 100) give cost 200; with order quantity 1 and DV 100 that is 2.00.
	 */
	private static double calculatePrice(OrderDataNode order, long timeOrNow, HistoricalFullQuoteAgent agent) {
		double cost = 0;
		for (OrderLeg leg : order.getLegs()) {
					cost += agent.calculateLegPrice(leg, timeOrNow) * leg.getQuantity() * leg.getInstrument().getDV();
		}

		return cost / (order.getQuantity() * order.getDV());
	}

	private void computeGreeks(Instrument instrument, GreekSet greeks, long time) {
			// Replaces the contents of the given set with the greeks of the instrument's quote at
			// the given time, weighted by 1.
			FullQuote fq = agent.getFullQuote(instrument.getSymbol(), time);
			greeks.clear();
			greeks.add(fq.getGreeks(Utils.getOms(cd)), 1.0);
	}

}
