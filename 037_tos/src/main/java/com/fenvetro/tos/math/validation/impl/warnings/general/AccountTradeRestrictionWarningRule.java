/*
 * Turns an account's open trade restrictions into order warnings. The restrictions are regrouped
 * by symbol and handed to AccountTradeRestrictionApplier together with the account's open
 * restriction notes and the orders being validated. The applier calls back for each rejection it
 * finds, and each callback adds one ACCOUNT_TRADE_RESTRICTION warning tied to that order and
 * carrying the applier's reason.
 */
package com.fenvetro.tos.math.validation.impl.warnings.general;

import com.fenvetro.tos.accounts.AccountTradeRestrictionApplier;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.restriction.AccountTradeRestriction;
import com.fenvetro.tos.enums.AccountRestriction;
import com.fenvetro.tos.math.validation.OrderWarning;
import com.fenvetro.tos.math.validation.WarningCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.warnings.WarningRule;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AccountTradeRestrictionWarningRule implements WarningRule {

	@Override
	public Set<OrderWarning> findWarnings(final OrderValidationContext context) {
		// Declared final so the anonymous callback below can add to it.
		final Set<OrderWarning> result = new HashSet<OrderWarning>();
		
		Map<AccountRestriction, Long> accountNotes = context.getAccount().getOpenRestrictions();
		List<AccountTradeRestriction> openTradeRestrictions = context.getAccount().getOpenTradeRestrictions();
		List<OrderData> orders = context.getOrders();

		AccountTradeRestrictionApplier.applyToOrders(
			AccountTradeRestriction.createSymbolToRestrictionsMap(openTradeRestrictions),
				accountNotes,
				orders,
				new AccountTradeRestrictionApplier.Action() {
					@Override
					public void doActionOnReject(AccountTradeRestriction restriction, OrderData order, String reason) {
						result.add(OrderWarning.create(order, WarningCode.ACCOUNT_TRADE_RESTRICTION, reason));
					}});
		
		// When nothing was rejected, the shared empty set is returned instead of the unused
		// HashSet.
		return result.isEmpty() ? Collections.<OrderWarning>emptySet() : result;
	}
}
