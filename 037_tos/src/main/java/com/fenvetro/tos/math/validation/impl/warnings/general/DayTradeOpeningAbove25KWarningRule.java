/*
 * Warns a non-portfolio-margin account with net liquidation of at least 25000 when a day-traded
 * order is not a closing trade and DayTradingRules judges the opening as possibly PDT. The first
 * such order returns one DT_OPENING_ABOVE_25K warning; otherwise the result is empty.
 */
package com.fenvetro.tos.math.validation.impl.warnings.general;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.math.DayTradingRules;
import com.fenvetro.tos.math.validation.OrderWarning;
import com.fenvetro.tos.math.validation.WarningCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.checks.IsClosingTradeCheck;
import com.fenvetro.tos.math.validation.impl.features.OrderFeature;
import com.fenvetro.tos.math.validation.impl.warnings.WarningRule;
import com.fenvetro.tos.util.CollectionUtils;

import java.util.Collections;
import java.util.Set;

public final class DayTradeOpeningAbove25KWarningRule implements WarningRule {
	@Override
	public Set<OrderWarning> findWarnings(OrderValidationContext context) {
		Account account = context.getAccount();
		// Accounts at exactly 25000.0 pass this gate, which matches the closing-above rule and
		// complements the below rule's exit at 25000 or more.
		if (account.getKind().isPortfolioMargin() ||
			account.getSummary().getNetLiq(1) < 25000.0)
		{
			return Collections.emptySet();
		}

		for (OrderData order : context.getOrders()) {
			int newTrades = context.getNewDayTrades();
			Set<OrderFeature> features = context.getOrderFeatures(order);
			// IsClosingTradeCheck takes the whole context, so the closing test does not vary with
			// the current order; only the order's DAY_TRADED flag does.
			if (features.contains(OrderFeature.DAY_TRADED) &&
				!IsClosingTradeCheck.check(context) &&
				DayTradingRules.isPossiblyPDTOpening(account.getSummary(), newTrades))
			{
				return CollectionUtils.asSet(OrderWarning.create(WarningCode.DT_OPENING_ABOVE_25K));
			}
		}

		return Collections.emptySet();
	}
}
