/*
 * Copies the fields of a currency-conversion order into an immutable row at construction, so later
 * changes to the order do not reach it. createFrom picks such orders out of an order book.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.OrderType;

import java.util.ArrayList;
import java.util.Collection;

class InConversionEntity {
	private final long time;
	private final String currencyCode;
	private final OrderType orderType;
	private final OrderSide side;
	private final double counterCurrencyAmount;
	private final double conversionRate;
	private final double baseCurrencyAmount;
	private final int settlementDayId;
	private final OrderStatus status;

	InConversionEntity(OrderData order) {
		time = order.getTime();
		currencyCode = order.getCurrency().getCurrencyCode();
		orderType = order.getType();
		side = order.getOrderSide();
		// The order price is kept as the conversion rate and the quantity as the counter-currency
		// amount; the base amount is their negated product, e.g. rate 1.25 and quantity 1000 give
		// -1250.
		conversionRate = order.getPrice();
		counterCurrencyAmount = order.getQuantity();
		baseCurrencyAmount = -conversionRate * counterCurrencyAmount;
		settlementDayId = order.getSettlementDayId();
		status = order.getStatus();
	}

	/**
	 * Returns a new list in getAllOrders order with one entity per CONVERSION order, empty when
	 * there are none.
	 */
	static Collection<InConversionEntity> createFrom(OrderBook orderBook) {
		Collection<InConversionEntity> res = new ArrayList<>();
		for (OrderData order : orderBook.getAllOrders())
			if (order.getType() == OrderType.CONVERSION)
				res.add(new InConversionEntity(order));

		return res;
	}

	String getCurrencyCode() {
		return currencyCode;
	}

	long getTime() {
		return time;
	}

	OrderType getOrderType() {
		return orderType;
	}

	OrderSide getSide() {
		return side;
	}

	double getBaseCurrencyAmount() {
		return baseCurrencyAmount;
	}

	double getConversionRate() {
		return conversionRate;
	}

	double getCounterCurrencyAmount() {
		return counterCurrencyAmount;
	}

	int getSettlementDayId() {
		return settlementDayId;
	}

	OrderStatus getStatus() {
		return status;
	}
}
