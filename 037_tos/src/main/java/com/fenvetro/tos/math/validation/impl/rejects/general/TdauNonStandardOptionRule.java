package com.fenvetro.tos.math.validation.impl.rejects.general;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.AccountRestriction;
import com.fenvetro.tos.enums.AccountType;
import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;

import java.util.Map;

/**
 * Requirement for TDAU demo accounts.
 * <p>
 * It prohibits orders for non-future options that are neither standard nor standard mini options.
 */
public final class TdauNonStandardOptionRule implements RejectRule {

	@Override
	public RejectCode getRejectCode(OrderValidationContext context) {
		// Disabled unless the global parameter is on.
		if (!context.getGlobalParameters().getTdauNonstandardOption()) {
			// check is disabled by global parameters
			return RejectCode.OK;
		}
		AccountType accountType = context.getAccount().getType();
		Map<AccountRestriction, Long> restrictions = context.getAccount().getOpenRestrictions();
		// Both are required: a DEMO account and an open TDAU restriction. Restrictions are read
		// from the account, not from its summary.
		if ((accountType != AccountType.DEMO) || !restrictions.containsKey(AccountRestriction.TDAU)) {
			// skip non-TDAU
			return RejectCode.OK;
		}

		for (OrderData order : context.getOrders()) {
			for (OrderLeg leg : order.getLegs()) {
				// Futures options and non-option legs always pass. Any other option leg must be
				// standard or standard mini, and the first that is neither rejects.
				if (leg.getInstrument().isNonFutureOption()
						// only standard options allowed
						&& !leg.getInstrument().isStandardOption()
						// allow standard mini options
						&& !leg.getInstrument().isStandardMiniOption()) {
					return RejectCode.TDAU_NON_STANDARD_OPTION;
				}
			}
		}
		return RejectCode.OK;
	}
}
