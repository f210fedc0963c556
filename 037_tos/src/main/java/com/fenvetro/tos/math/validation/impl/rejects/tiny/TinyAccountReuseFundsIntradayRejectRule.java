package com.fenvetro.tos.math.validation.impl.rejects.tiny;

import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.MarginingMethod;
import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.checks.ReusingFundsCheck;
import com.fenvetro.tos.math.validation.impl.finra.FINRARules;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;

/**
 * Rejects a tiny-account order that ReusingFundsCheck flags against intraday liquid funds. Only
 * TDW and TDAML accounts are exempted before the tiny-account test.
 */
public final class TinyAccountReuseFundsIntradayRejectRule implements RejectRule {
	@Override
	public RejectCode getRejectCode(OrderValidationContext context) {
		// The rule is applied to any account that does not specify the TDW clearing firm membership.
		if (context.getAccount().getClearingFirm() == ClearingFirm.TDW) {
			return RejectCode.OK;
		}

		// Portfolio Margin block customers are Tiny Account Customers
		if (context.getAccount().getMarginingMethod() == MarginingMethod.TDAML) {
			return RejectCode.OK;
		}

		// The rule applies to tiny accounts only
		if (!FINRARules.isTinyAccount(context.getAccount())) {
			return RejectCode.OK;
		}
		
		// The check is fed intraday liquid funds, not cash. A true result means reject.
		double funds = context.getAccount().getSummary().getIntradayLiqFunds();
		if (ReusingFundsCheck.check(funds, context)) {
			return RejectCode.TINY_ACCOUNT_REUSE_FUNDS_INTRADAY;
		}

		return RejectCode.OK;
	}
}
