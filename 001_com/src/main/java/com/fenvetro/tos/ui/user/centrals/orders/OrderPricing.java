/*
 * Static helpers that derive an order's effective price from its price link and estimate the
 * underlying price at which the order would fill. calculateLinkedPrice returns a manual price
 * unchanged, or, when no price is set and the order may link, builds one from a trigger order's
 * price or mark or from a bid/ask alert field, plus the offset. calculateExpectedUnderlyingPrice
 * uses that price, the spread quote and its delta to set an expected price and delta on the order
 * node, together with a short status message that is null when the estimate stands.
 */
package com.fenvetro.tos.ui.user.centrals.orders;

import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.enums.PriceLinkBase;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.TradingUserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.oeditor.EditorEntityAgent;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import static java.lang.Math.abs;
import static java.lang.Math.signum;

public final class OrderPricing {

	private OrderPricing() {}

	/**
	 * Types that carry a limit or stop price; all others are reported as at market.
	 */
	public static boolean isWithLinkPrice(OrderData order) {
		return order.getType() == OrderType.LIMIT ||
			order.getType() == OrderType.STOPLIMIT ||
			order.getType() == OrderType.LOC ||
			order.getType() == OrderType.STOP ||
			order.getType() == OrderType.TRAILSTOP ||
			order.getType() == OrderType.TRAILSTOPLIMIT;
	}

	public static double calculateLinkedPrice(ContextDescriptor cd, OrderData order) {
		if (order.getType() == OrderType.TRAILSTOP)
			return order.getStopPrice(); //TRAILSTOP does not link price in any case
		
		// STOP orders link through the stop price, stop link and stop offset, every other type
		// through the limit price, link and offset.
		boolean stop = order.getType() == OrderType.STOP;
		PriceLink link = !stop ? order.getPriceLink() : order.getStopPriceLink();
		double price = !stop ? order.getPrice() : order.getStopPrice();

		// A manual link returns the entered price even when it is NaN.
		if (link == PriceLink.MAN) {
			return price;
		}
		// Linking happens only when no price is entered and the order allows it: canStopPriceLink
		// for stops, canPriceLink otherwise.
		if (Double.isNaN(price) && (stop || order.canPriceLink()) && (!stop || order.canStopPriceLink())) {
			double basePrice = Double.NaN;

			// Uses the trigger's limit price, else its stop price; unlike TRG there is no fallback
			// to the mark, so a trigger with neither gives NaN.
			if (link == PriceLink.BASE_ORDER_PRICE) {
				OrderData baseOrder = getTriggerOrder(cd, order);
				basePrice = baseOrder == null ? Double.NaN :
					baseOrder.getType().hasPrice() ? baseOrder.getPrice() :
						baseOrder.getType().hasStopPrice() ? baseOrder.getStopPrice() : Double.NaN;
			} else if (link.getPriceLinkBase() == PriceLinkBase.TRG) {
				// Falls back to the trigger's mark from its full quote when the trigger has
				// neither price.
				OrderData baseOrder = getTriggerOrder(cd, order);
				basePrice = baseOrder == null ? Double.NaN :
					baseOrder.getType().hasPrice() ? baseOrder.getPrice() :
						baseOrder.getType().hasStopPrice() ? baseOrder.getStopPrice() :
							FullQuoteAgent.getFullQuote(cd, baseOrder).getMark(Utils.getOms(cd));
			} else if (link.getPriceLinkBase() == PriceLinkBase.ASK || link.getPriceLinkBase() == PriceLinkBase.BID) {
				// Bid/ask links read the link's alert field from the order's own quote provider.
				basePrice = AlertData.calculateFieldValue(link.getAlertField(), (Composite) order,
					EditorEntityAgent.getQuoteValueProvider(cd, (Composite) order));
			}

			final double linkedPrice;
			// A NaN base price, as for a missing trigger, is passed on as is; only stock spreads
			// use the equity variant with the user's MPV rounding setting.
			boolean mpvRounding = UserProperties.get(cd, TradingUserProperty.STOCK_MPV_ROUNDING);
			if (order.getSpread() == Spread.STOCK) {
				linkedPrice = link.calculateLinkedEquityPrice((Composite) order, basePrice, stop ? order.getStopPriceOffset() : order.getPriceOffset(), mpvRounding);
			} else {
				linkedPrice = link.calculateLinkedPrice((Composite) order, basePrice, stop ? order.getStopPriceOffset() : order.getPriceOffset());
			}
			return linkedPrice;
		}
		return price;
	}

	/**
	 * Localized status strings stored as the node's expected message.
	 */
	public static final String ZERO_QUANTITY = LocalizerHook.getString_u(
			"userbase.centrals.orders.OrderPricing.ZeroQuantity", "zero quantity");
	public static final String AT_MARKET = LocalizerHook.getString_u(
			"userbase.centrals.orders.OrderPricing.AtMarket", "at market");
	public static final String NO_PRICE = LocalizerHook.getString_u(
			"userbase.centrals.orders.OrderPricing.NoPrice", "no price");
	public static final String WAITING_DATA = LocalizerHook.getString_u(
			"userbase.centrals.orders.OrderPricing.WaitingData", "waiting data");
	public static final String REQ_LIVE_DATA = LocalizerHook.getString_u(
			"userbase.centrals.orders.OrderPricing.ReqLiveData", "req live data");
	public static final String LOW_DELTA = LocalizerHook.getString_u(
			"userbase.centrals.orders.OrderPricing.LowDelta", "low delta");
	public static final String OUT_OF_RANGE = LocalizerHook.getString_u(
			"userbase.centrals.orders.OrderPricing.OutOfRange", "out of range");
	public static final String REQ = LocalizerHook.getString_u(
			"userbase.centrals.orders.OrderPricing.Req", "req");
	public static final String SPARE = LocalizerHook.getString_u(
			"userbase.centrals.orders.OrderPricing.Spare", "spare");

	/**
	 * Sets the order's expected message to the reason why expected price cannot be calculated, or null in case it can.
	 * @param order for which to calculate expected price
	 */
	public static void calculateExpectedUnderlyingPrice(ContextDescriptor cd, OrderDataNode order) {
		String expectedMessage = calcExpectedUnderlyingPriceInternal(cd, order);
		order.setExpectedMessage(expectedMessage);
	}

	private static String calcExpectedUnderlyingPriceInternal(ContextDescriptor cd, OrderDataNode order) {
		OrderManagementSystem oms = Utils.getOms(cd);
		// Reset first so every early return leaves NaN instead of a stale estimate.
		order.setExpectedPrice(Double.NaN);
		order.setExpectedPriceDelta(Double.NaN);
		if (order.getQuantity() == 0 || Double.isNaN(order.getQuantity()))
			return ZERO_QUANTITY;
		if (!isWithLinkPrice(order))
			return AT_MARKET;

		double orderPrice = calculateLinkedPrice(cd, order);

		if (Double.isNaN(orderPrice))
			return NO_PRICE;

		FullQuote root = FullQuoteAgent.getFullQuote(cd, order.getUnderlyingSymbol());

		// A one-leg order that is not SINGLE takes its own price as the expected price and its
		// distance from the underlying mark as the delta.
		if (order.getLegsCount() == 1 && order.getSpread() != Spread.SINGLE) {
			order.setExpectedPrice(orderPrice);
			order.setExpectedPriceDelta(orderPrice - root.getMark(oms));
			return null;
		}

		FullQuote spreadFullQuote = FullQuoteAgent.getFullQuote(cd, order);
		if (Double.isNaN(root.getMark(oms))
			|| Double.isNaN(spreadFullQuote.getBid()) || Double.isNaN(spreadFullQuote.getAsk())) {
			return WAITING_DATA;
		}
		FullQuote[] fullQuotes = spreadFullQuote.isComposite() ? spreadFullQuote.getFullQuotes() : new FullQuote[] {spreadFullQuote};
		for (FullQuote fullQuote : fullQuotes) {
			if (fullQuote.getBid() == 0 && fullQuote.getAsk() == 0) { // not subscribed to live data
				return REQ_LIVE_DATA;
			}
		}

		// +1 for buys, -1 for sells.
		double signum = signum(order.getQuantity());

		// Mark moved half the bid-ask spread per leg toward the trade side: mark 2.00, bid 1.90,
		// ask 2.10, two legs, buy gives 2.00 + 0.20 / 2 / 2 = 2.05, sell gives 1.95.
		double fillablePrice =
			spreadFullQuote.getMark(oms) +
				signum * (spreadFullQuote.getAsk() - spreadFullQuote.getBid()) / 2 / order.getLegsCount();

		double delta = spreadFullQuote.getGreeks(oms).getDelta();

		if (Double.isNaN(delta) || Double.isInfinite(delta)) {
			return REQ_LIVE_DATA;
		}

		// Deltas under 0.01 in magnitude are rejected before they are used as a divisor below.
		if (Math.abs(delta) < 0.01) {
			return LOW_DELTA;
		}

		// Converts the option price gap into an underlying move: order 2.10, fillable 2.05, delta
		// 0.5 gives +0.10.
		double expectedPriceDelta = (orderPrice - fillablePrice) / delta;

		// Rejects moves above half the underlying mark: with mark 100, a move of 60 gives
		// OUT_OF_RANGE.
		if (abs(expectedPriceDelta / root.getMark(oms)) > 0.5) {
			return OUT_OF_RANGE;
		}

		order.setExpectedPrice(root.getMark(oms) + expectedPriceDelta);
		order.setExpectedPriceDelta(expectedPriceDelta);

		// A move under half a cent counts as fillable now, with no message.
		if (abs(expectedPriceDelta) < 0.005) {
			return null;
		}
		// only here we can decide if we can fully fill order

		boolean buyOrder = order.getQuantity() > 0;
		boolean priceAbove = orderPrice > fillablePrice;

		// REQ when buyOrder and priceAbove differ, SPARE when they agree: a buy priced above the
		// fillable price gets SPARE and a buy below it REQ, and the reverse for sells.
		return buyOrder ^ priceAbove ? REQ : SPARE;
	}

	public static OrderData getTriggerOrder(ContextDescriptor cd, OrderData order) {
		// Looks up the trigger by id among the account's orders; a null result becomes a NaN base
		// price in calculateLinkedPrice.
		return OrderAgent.getAllOrders(cd, order.getAccountId()).get(order.getTriggerOrderId());
	}

}
