/*
 * Checks the account's trading status and freeze restrictions against the orders. With no orders
 * it returns OK at once, even for a non-trading status; otherwise a non-trading status rejects
 * everything. The three freeze flags are read once from the open restrictions, then each order is
 * matched against OrderFeature filters and the first match returns the code for that freeze.
 */
package com.fenvetro.tos.math.validation.impl.rejects.general;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.AccountRestriction;
import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.features.OrderFeature;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;

import java.util.Map;

/**
 * Checks the account's ability to trade.
 */
public final class NoTradingRejectRule implements RejectRule {

	@Override
	public RejectCode getRejectCode(OrderValidationContext context) {
		if (context.getOrders().isEmpty()) {
			// if no orders, no validations
			return RejectCode.OK;
		}
		Account account = context.getAccount();

		if (!account.getStatus().isTrading()) {
			// account's status is incompatible with trading.
			return RejectCode.NO_TRADING;
		}

		Map<AccountRestriction, Long> restrictions = context.getAccount().getSummary().getOpenRestrictions();
		// Only the presence of each restriction key matters; the mapped Long value is not read.
		boolean frozen = restrictions.containsKey(AccountRestriction.FROZEN);
		boolean fx_frozen = restrictions.containsKey(AccountRestriction.FX_FROZEN);
		boolean futures_frozen = restrictions.containsKey(AccountRestriction.FUT_FROZEN);
		for (OrderData order : context.getOrders()) {
			if (frozen) {
				// A general freeze rejects only orders that are neither futures nor forex; those
				// two kinds are governed by their own flags below.
				if (OrderFeature.NON_FUTURES.match(order) && OrderFeature.NON_FX.match(order)) {
					return RejectCode.NO_EQUITY_TRADING;
				}
			}
			if (fx_frozen) {
				if (OrderFeature.FX.match(order)) {
					return RejectCode.NO_FOREX_TRADING;
				}
			}
			if (futures_frozen) {
				if (OrderFeature.FUTURES.match(order)) {
					return RejectCode.NO_FUTURES_TRADING;
				}
			}
		}
		return RejectCode.OK;
	}
}
