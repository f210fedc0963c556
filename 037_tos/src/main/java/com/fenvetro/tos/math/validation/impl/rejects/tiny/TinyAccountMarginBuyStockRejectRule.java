package com.fenvetro.tos.math.validation.impl.rejects.tiny;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.MarginingMethod;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.finra.FINRARules;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;

/**
 * Rejects a tiny-account order when, for any equity-underlying position it affects, the trade
 * raises the equity requirement by more than the account's cash. The first such position decides
 * the result.
 */
public final class TinyAccountMarginBuyStockRejectRule implements RejectRule {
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

		// PM block accounts are exempt here, in addition to TDW and TDAML accounts.
		if (context.getAccount().isPMBlockAccount()) {
			return RejectCode.OK;			
		}

		// The rule applies to tiny accounts only
		if (!FINRARules.isTinyAccount(context.getAccount())) {
			return RejectCode.OK;
		}

		// If any position affected by the trade contains equity, the following steps are performed:
		for (Position position : context.getAffectedPositions().values()) {
			Instrument underlying = position.getUnderlying().getInstrument();
			// Positions on non-equity underlyings never trigger this reject.
			if (!underlying.getType().isEquity()) {
				continue;
			}

			// Calculate initial Equity requirement set for the position affected by order execution.
			// NOTE: Not important, if the affect is "smaller" than before or after - only
			// resulting layout for should sustain the trade size.
			double resultingMarginingEquity = context.getPositionMarginer()
				.getResultingMargining(underlying.getSymbol())
				.getEquity(context.getCoercedStrikeCalculator());

			// Calculate current position for the underlying symbol.
			// NOTE: If position is not being affected by trade, the equity ignored in resulting calculation. This
			// accounts for more elaborate positions with shorts for another legs for the underlying
			// Single short - is covered by specialized rule.
			double originalMarginingEquity = context.getPositionMarginer()
				.getOriginalMargining(underlying.getSymbol())
				.getEquity(context.getCoercedStrikeCalculator());

			// Only the change of the equity requirement caused by the trade is considered.
			double delta_equity = resultingMarginingEquity - originalMarginingEquity;

			// If a new equity requirement exceeds cash available in the account, reject order.
			if (TosMath.isPositive(delta_equity) &&
				TosMath.compare(delta_equity, context.getAccount().getSummary().getCash()) > 0)
			{
				// For example, a requirement rising from 1000 to 4000 gives a delta of 3000. With
				// cash of 2500 the order is rejected. With cash of exactly 3000 it passes, because
				// only a strictly greater delta, as judged by TosMath.compare, rejects.
				return RejectCode.TINY_ACCOUNT_MARGIN_BUY_STOCK;
			}
		}

		// Also reached when the order affects no positions.
		return RejectCode.OK;
	}
}
