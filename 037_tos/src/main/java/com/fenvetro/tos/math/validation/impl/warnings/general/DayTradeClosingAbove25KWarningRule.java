/*
 * Warns a non-portfolio-margin account with net liquidation of at least 25000 when a day-traded
 * order could mark it as a possible pattern day trader. The first qualifying order yields one
 * DT_CLOSING_ABOVE_25K warning.
 */
package com.fenvetro.tos.math.validation.impl.warnings.general;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.math.DayTradingRules;
import com.fenvetro.tos.math.validation.OrderWarning;
import com.fenvetro.tos.math.validation.WarningCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.features.OrderFeature;
import com.fenvetro.tos.math.validation.impl.warnings.WarningRule;
import com.fenvetro.tos.util.CollectionUtils;

import java.util.Collections;
import java.util.Set;

public final class DayTradeClosingAbove25KWarningRule implements WarningRule {

	@Override
	public Set<OrderWarning> findWarnings(OrderValidationContext context) {
		Account account = context.getAccount();
		// The comparison is strict, so net liquidation of exactly 25000.0 is checked and 24999.99
		// returns early.
		if (account.getKind().isPortfolioMargin() || account.getSummary().getNetLiq(1) < 25000.0) {
			return Collections.emptySet();
		}

		for (OrderData order : context.getOrders()) {
			Set<OrderFeature> features = context.getOrderFeatures(order);
			// The PDT test depends only on the summary and the new day-trade count, not on the
			// order, so only the DAY_TRADED flag varies between iterations.
			if (features.contains(OrderFeature.DAY_TRADED) &&
				DayTradingRules.isPossiblyPDT(account.getSummary(), context.getNewDayTrades()))
			{
				return CollectionUtils.asSet(OrderWarning.create(WarningCode.DT_CLOSING_ABOVE_25K));
			}
		}

		return Collections.emptySet();
	}
}
