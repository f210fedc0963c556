/*
 * Applies two option approval checks. When the orders contain options other than futures options
 * and the account has no option level, they are rejected unless IsClosingTradeCheck finds them
 * closing. For a covered-calls level, the resulting margining of the first order's underlying is
 * inspected, and any dissection atom named "LONG OPTION" rejects with BP_PROHIBITED_POSITION.
 */
package com.fenvetro.tos.math.validation.impl.rejects.general;

import com.fenvetro.margining.MarginingAtom;
import com.fenvetro.margining.MarginingDissection;
import com.fenvetro.margining.MarginingResult;
import com.fenvetro.tos.data.OptionApprovalLevel;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.checks.IsClosingTradeCheck;
import com.fenvetro.tos.math.validation.impl.features.OrderFeature;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;

/**
 * Check user's right to trade options.
 */
public final class OptionApprovalLevelRejectRule implements RejectRule {

	@Override
	public RejectCode getRejectCode(OrderValidationContext context) {
		if (context.hasFeature(OrderFeature.ANY_OPTION)
				&& !context.hasFeature(OrderFeature.FUTURES_OPTION)
				&& context.getAccount().getSummary().getOptionLevel() == OptionApprovalLevel.NONE) {
			if (!IsClosingTradeCheck.checkOptions(context)) {
				return RejectCode.NO_OPTION_TRADING;
			}
		}

		// BP_PROHIBITED_POSITION
		{
			if (context.getAccount().getSummary().getOptionLevel()
					== OptionApprovalLevel.COVERED_CALLS) {
				if (context.getOrders().isEmpty()) {
					return RejectCode.OK;
				}
				// Only the first order's underlying is inspected, so other underlyings in the same
				// request are not checked by this block.
				String underlyingSymbol = context.getOrders().get(0).getUnderlyingSymbol();
				MarginingResult result = context.getPositionMarginer().getResultingMargining(
						underlyingSymbol).getResult();
				// A result that is not a dissection passes without its atoms being examined.
				if (result instanceof MarginingDissection) {
					MarginingDissection dissection = (MarginingDissection) result;
					for (int i = 0; i < dissection.size(); i++) {
						MarginingAtom atom = dissection.getAtom(i);
						if (atom.getStrategyName().equals("LONG OPTION")) {
							return RejectCode.BP_PROHIBITED_POSITION;
						}
					}
				}
			}
		}
		return RejectCode.OK;
	}
}
