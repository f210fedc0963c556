/*
 * Rejects market and MOC orders on OTC stocks based on the resulting position. getRejectCode skips
 * orders with no underlying instrument, a non-OTC underlying, or no affected position, then reads
 * the resulting margining for that underlying and tests the order quantity against its longest and
 * shortest component quantities.
 */
package com.fenvetro.tos.math.validation.impl.rejects.general;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;

/**
 * Check OTC market opening trades.
 * <p>
 * Market and MOC orders on OTC stocks are rejected when they grow the resulting position.
 */
public final class OtcMarketOpeningRejectRule implements RejectRule {

	@Override
	public RejectCode getRejectCode(OrderValidationContext context) {
		for (OrderData order : context.getOrders()) {
			// The null check comes first so isOTCStock is never called on a missing underlying.
			if (order.getUnderlyingInstrument() == null || !order.getUnderlyingInstrument().isOTCStock())
				continue;

			Position affected_position = context.getAffectedPositions().get(order.getUnderlyingSymbol());
			if (affected_position == null)
			{
				continue;
			}
			if (order.getType() == OrderType.MARKET || order.getType() == OrderType.MOC)
			{
				PositionMargining resultingMargining = context.getPositionMarginer().getResultingMargining(order.getUnderlyingSymbol());
				final double quantity = order.getQuantity();
				double longest = resultingMargining.getLongestComponentQuantity(0);
				double shortest = resultingMargining.getShortestComponentQuantity(0);

				// Example: quantity 100 and longest component 0.5 give 50 > 1 and reject; both
				// components at 0 give 0 and pass.
				if (quantity * longest > 1 || quantity * shortest > 1) {
					return RejectCode.NO_OTC_STOCK_OPENING;
				}
			}
		}
		return RejectCode.OK;
	}
}
