package com.fenvetro.tos.math.validation.impl.rejects.tiny;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.MarginingMethod;
import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.checks.IsShortTradeCheck;
import com.fenvetro.tos.math.validation.impl.finra.FINRARules;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;

/**
 * Rejects a tiny-account order that leaves a short position in any equity underlying it affects.
 */
public final class TinyAccountShortStockRejectRule implements RejectRule {

	@Override
	public RejectCode getRejectCode(OrderValidationContext context) {
		Account account = context.getAccount();
	
		// The rule is applied to any account that does not specify the TDW clearing firm membership.
		if (account.getClearingFirm() == ClearingFirm.TDW) {
			return RejectCode.OK;
		}

		// Portfolio Margin block customers are Tiny Account Customers
		if (account.isPMBlockAccount()) {
			return RejectCode.OK;
		}

		// The rule applies to tiny accounts only
		if (!FINRARules.isTinyAccount(account)) {
			return RejectCode.OK;
		}

		// The rule considers any accounts with more than the minimum equity with the MM sufficient.
		if (account.getMarginingMethod() == MarginingMethod.TDAML) {
			// TDAML accounts are tested only after the tiny-account check. They are exempt only
			// when their equity with MM is strictly above the FINRA minimum; otherwise they go on
			// to the short check.
			double sliq = account.getEquityWithMM(context.getCurrencyConverter());
			if (sliq > FINRARules.getMinimumEquity()) {
				return RejectCode.OK;
			}
		}

		// In order to consider a trade for being involving short stock for the tiny account,
		// look for any affected position that contains equity in underlying. For each such
		// position check the following:
		for (Position position : context.getAffectedPositions().values()) {
			Instrument underlying = position.getUnderlying().getInstrument();
			if (!underlying.getType().isEquity()) {
				continue;
			}

			// If a resulting position after order execution is a short, order should be rejected.
			if (IsShortTradeCheck.check(underlying.getSymbol(), context.getPositionMarginer())) {
				// One short equity result rejects the whole order. Later positions are not
				// examined.
				return RejectCode.TINY_ACCOUNT_SHORT_STOCK;
			}
		}

		return RejectCode.OK;
	}
}
