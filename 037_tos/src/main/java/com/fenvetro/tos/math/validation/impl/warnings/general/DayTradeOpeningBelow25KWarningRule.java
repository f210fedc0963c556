/*
 * Covers non-portfolio-margin accounts below 25000 net liquidation. The first day-traded order
 * that is not a closing trade yields one DT_OPENING_BELOW_25K warning, provided DayTradingRules
 * reports the opening as dangerous for the summary and the new day-trade count.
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

public final class DayTradeOpeningBelow25KWarningRule implements WarningRule {

	@Override
	public Set<OrderWarning> findWarnings(OrderValidationContext context) {
		Account account = context.getAccount();
		// For example, net liquidation of 24999.99 continues, while 25000.0 returns early and is
		// left to the above-25K rules.
		if (account.getKind().isPortfolioMargin() || account.getSummary().getNetLiq(1) >= 25000.0) {
			return Collections.emptySet();
		}

		for (OrderData order : context.getOrders()) {
			int newTrades = context.getNewDayTrades();
			Set<OrderFeature> features = context.getOrderFeatures(order);
			// The conditions match the above-25K opening rule, except that isDangerousOpening
			// replaces isPossiblyPDTOpening.
			if (features.contains(OrderFeature.DAY_TRADED) &&
				!IsClosingTradeCheck.check(context) &&
				DayTradingRules.isDangerousOpening(account.getSummary(), newTrades))
			{
				return CollectionUtils.asSet(OrderWarning.create(WarningCode.DT_OPENING_BELOW_25K));
			}
		}

		return Collections.emptySet();
	}
}
