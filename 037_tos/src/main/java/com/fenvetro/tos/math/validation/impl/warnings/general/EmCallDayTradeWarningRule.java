/*
 * Warns non-portfolio-margin accounts about day-traded orders when the account has an EM_CALL
 * restriction, lacks the closing-only variant and has net liquidation below 25000. For the first
 * day-traded order it returns EM_CALL_OPENING_TRADE when any leg opens a position, and otherwise
 * EM_CALL_DAY_TRADE when the context counts new day trades. A day-traded order that matches
 * neither lets the scan continue.
 */
package com.fenvetro.tos.math.validation.impl.warnings.general;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.AccountRestriction;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.math.validation.OrderWarning;
import com.fenvetro.tos.math.validation.WarningCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.features.OrderFeature;
import com.fenvetro.tos.math.validation.impl.warnings.WarningRule;
import com.fenvetro.tos.util.CollectionUtils;

import java.util.Collections;
import java.util.Set;

public final class EmCallDayTradeWarningRule implements WarningRule {

	@Override
	public Set<OrderWarning> findWarnings(OrderValidationContext context) {
		Account account = context.getAccount();
		if (account.getKind().isPortfolioMargin()) {
			// do not process PM accounts
			return Collections.emptySet();
		}

		AccountSummary accountSummary = account.getSummary();
		if (!accountSummary.hasRestriction(AccountRestriction.EM_CALL)) {
			return Collections.emptySet();
		}
		// An account already limited to closing trades gets no warning from this rule.
		if (accountSummary.hasRestriction(AccountRestriction.EM_CALL_CLOSING_ONLY)) {
			return Collections.emptySet();
		}

		// Net liquidation of exactly 25000.0 or more exits here; 24999.99 is checked.
		if (accountSummary.getNetLiq(1) >= 25000.0) {
			return Collections.emptySet();
		}

		for (OrderData order : context.getOrders()) {
			int dayTrades = context.getNewDayTrades();
			Set<OrderFeature> features = context.getOrderFeatures(order);
			if (features.contains(OrderFeature.DAY_TRADED)) {
				// The opening-leg check comes first, so an order with an opening leg gets the
				// opening warning even when the day-trade count is zero.
				if (EmCallDayTradeWarningRule.hasOpeningLeg(order)) {
					return CollectionUtils.asSet(OrderWarning.create(WarningCode.EM_CALL_OPENING_TRADE));
				} else if (dayTrades > 0) {
					return CollectionUtils.asSet(OrderWarning.create(WarningCode.EM_CALL_DAY_TRADE));
				}
			}
		}

		return Collections.emptySet();
	}

	/**
	 * True as soon as one leg is OPENING; an order with no legs returns false.
	 */
	private static boolean hasOpeningLeg(OrderData order) {
		for (OrderLeg leg : order.getLegs()) {
			if (leg.getPositionEffect() == PositionEffect.OPENING) {
				return true;
			}
		}
		return false;
	}
}
