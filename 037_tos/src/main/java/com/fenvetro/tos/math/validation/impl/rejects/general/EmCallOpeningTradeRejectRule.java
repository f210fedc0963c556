package com.fenvetro.tos.math.validation.impl.rejects.general;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.AccountRestriction;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.checks.IsOpeningTradeCheck;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;

/**
 * Require closing trades only, if account has EM call.
 */
public final class EmCallOpeningTradeRejectRule implements RejectRule {

	/**
	 * Rejects only when both EM_CALL and EM_CALL_CLOSING_ONLY are open; either one alone lets
	 * every order through.
	 */
	@Override
	public RejectCode getRejectCode(OrderValidationContext context) {
		final AccountSummary account = context.getAccount().getSummary();
		if (!account.hasRestriction(AccountRestriction.EM_CALL)) {
			return RejectCode.OK;
		}
		if (!account.hasRestriction(AccountRestriction.EM_CALL_CLOSING_ONLY)) {
			return RejectCode.OK;
		}
		// check equity, index trades only. Futures trading is possible if EM call is present
		for (OrderData order : context.getOrders()) {
			// Cancels cannot open a position, so they never trigger the restriction.
			if (order.isCancel()) {
				continue;
			}
			final InstrumentType type = order.getUnderlyingInstrument().getType();
			// Any underlying that is neither equity nor INDEX passes, even under the restriction.
			if (!type.isEquity() && type != InstrumentType.INDEX) {
				continue;
			}
			for (OrderLeg leg : order.getLegs()) {
				//if closing trade, then ok, user can close the equity or cash shortage
				if (IsOpeningTradeCheck.check(leg, context.getPositionMarginer())) {
					// The first opening leg in any checked order rejects the whole batch.
					return RejectCode.EM_RESTRICTION;
				}
			}
		}
		return RejectCode.OK;
	}
}
