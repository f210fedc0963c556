/*
 * Rejects the request when an OTC stock order whose underlying has an affected position is judged
 * a short trade by IsShortTradeCheck on the position marginer. Orders with no underlying
 * instrument are skipped before the OTC test.
 */
package com.fenvetro.tos.math.validation.impl.rejects.general;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.checks.IsShortTradeCheck;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;

/**
 * Checks short sell possibility on otc stock
 */
public final class OtcShortSellRejectRule implements RejectRule {

	@Override
	public RejectCode getRejectCode(OrderValidationContext context) {
		for (OrderData order : context.getOrders()) {
			if (order.getUnderlyingInstrument() == null || !order.getUnderlyingInstrument().isOTCStock())
				continue;

			// The affected position is used only as a presence filter; its contents are not read.
			Position affected_position = context.getAffectedPositions().get(order.getUnderlyingSymbol());
			if (affected_position == null)
				continue;

			if (IsShortTradeCheck.check(order.getUnderlyingSymbol(), context.getPositionMarginer())) {
				return RejectCode.NO_OTC_SHORT_SELL;
			}
		}
		return RejectCode.OK;
	}
}
