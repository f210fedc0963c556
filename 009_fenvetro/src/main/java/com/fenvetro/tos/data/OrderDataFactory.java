/*
 * Builds OrderData objects: a cancel aimed at an existing order, a replacement starting from a
 * similar copy of one, and a one-leg limit order for an instrument. When the target's isNgOms is
 * true, cancel and replace also carry its external ids.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.data.tags.OrderTag;
import com.fenvetro.tos.enums.OrderGroupType;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OrderDataFactory {
	/**
	 * Creates a new {@link OrderData} with the same order id as the targetOrder for cancellation
	 *
	 * @param targetOrder
	 * @return Cancel order
	 */
	@NotNull
	public static OrderData createCancelOrder(@NotNull OrderData targetOrder) {
		if (targetOrder == null)
			throw new NullPointerException("targetOrder");

		// Starts from the target's order id alone; only the fields set below are taken from the
		// target.
		OrderData cancel = new OrderData(targetOrder.getOrderId());
		cancel.setAccountKey(targetOrder.getAccountKey());
		cancel.setStrategyId(targetOrder.getStrategyId());
		cancel.setSellout(targetOrder.isSellout());
		if (cancel.getStrategyId() != 0) {
			// Any nonzero strategy id marks the cancel with the ROLLER tag string.
			cancel.setTag(OrderTag.ROLLER.getTagString());
		}
		if (targetOrder.isNgOms()) {
			cancel.setExternalAnchorOrderId(targetOrder.getExternalAnchorOrderId());
			// The target's own external order id becomes the cancel's external reference id.
			cancel.setExternalRefOrderId(targetOrder.getExternalOrderId());
			cancel.setCancelledGroupType(targetOrder.getOrderGroupType());
		}
		cancel.setBrokerEntered(targetOrder.isBrokerEntered());

		return cancel;
	}

	/**
	 * Creates a new {@link OrderData} which is replacing the targetOrder
	 *
	 * @param targetOrder
	 * @return Replace order
	 */
	@NotNull
	public static OrderData createReplaceOrder(@NotNull OrderData targetOrder) {
		if (targetOrder == null)
			throw new NullPointerException("targetOrder");

		OrderData replace = targetOrder.createNewSimilarOrder();
		replace.setAccountKey(targetOrder.getAccountKey());
		// References the target's root order id rather than its order id.
		replace.setRefOrderId(targetOrder.getRootOrderId());
		replace.setSellout(targetOrder.isSellout());
		if (targetOrder.isNgOms()) {
			// Scales the copy to the target's working quantity.
			replace.scaleQuantity(targetOrder.getWorkingQuantity());
			replace.setExternalAnchorOrderId(targetOrder.getExternalAnchorOrderId());
			replace.setExternalRefOrderId(targetOrder.getExternalOrderId());
			// Reads the target's leg at each replacement leg index, so the replacement must not
			// have more legs than the target.
			for (int i = 0; i < replace.getLegsCount(); i++) {
				replace.getLeg(i).setPositionEffect(targetOrder.getLeg(i).getPositionEffect());
			}
		}
		// Group id and type are copied only when the type is not NONE.
		if (targetOrder.getOrderGroupType() != OrderGroupType.NONE) {
			replace.setOrderGroupId(targetOrder.getOrderGroupId());
			replace.setOrderGroupType(targetOrder.getOrderGroupType());
		}
		replace.setBrokerEntered(targetOrder.isBrokerEntered());

		return replace;
	}

	/**
	 * Creates a new {@link OrderData} for the given instrument.
	 *
	 * @param anchor - given instrument
	 * @return new order
	 */
	@NotNull
	public static OrderData createOrderForInstrument(@NotNull Instrument anchor) {
		return createOrderForInstrument(anchor, false);
	}

	@NotNull
	public static OrderData createOrderForInstrument(@NotNull Instrument anchor, boolean isSchwab) {
		// Spread follows the instrument type; the single leg gets 1.0, and isSchwab reaches both
		// the leg and allow4dpInQty.
		Spread spread = Spread.forInstrumentType(anchor.getType());
		List<OrderLeg> orderLegs = Collections.singletonList(new OrderLeg(isSchwab, anchor, 1.0));
		OrderData order = new OrderData(spread, OrderType.LIMIT, orderLegs);
		order.setAllow4dpInQty(isSchwab);

		return order;
	}
}
