/*
 * Turns trade restrictions that the context's restrictions provider supplies per symbol into order
 * warnings. The provider's symbol map, the account's open restriction notes and the orders are
 * handed to AccountTradeRestrictionApplier. Its callback adds one CITI_TRADE_RESTRICTION warning
 * for each rejected order. Unlike the account-level restriction rule, the warning carries a
 * restriction id instead of the applier's reason.
 */
package com.fenvetro.tos.math.validation.impl.warnings.general;

import com.fenvetro.tos.accounts.AccountTradeRestrictionApplier;
import com.fenvetro.tos.accounts.CitiTradeRestrictionsProvider;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.restriction.AccountTradeRestriction;
import com.fenvetro.tos.data.restriction.AccountTradeRestrictionStiType;
import com.fenvetro.tos.data.restriction.CitiTradeRestriction;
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

public class CitiTradeRestrictionWarningRule implements WarningRule {

	@Override
	public Set<OrderWarning> findWarnings(OrderValidationContext context) {
		CitiTradeRestrictionsProvider provider = context.getCitiTradeRestrictionsProvider();
		List<OrderData> orders = context.getOrders();
		Map<AccountRestriction, Long> accountNotes = context.getAccount().getOpenRestrictions(); 
		Map<String, Set<CitiTradeRestriction>> citiRestrictions = provider.getCitiTradeRestrictionsBySymbol();

		final Set<OrderWarning> result = new HashSet<OrderWarning>();
		
		AccountTradeRestrictionApplier.applyToOrders(
			citiRestrictions,
			accountNotes,
				orders,
				new AccountTradeRestrictionApplier.Action() {
					@Override
					public void doActionOnReject(AccountTradeRestriction restriction, OrderData order, String reason) {
						// The reason string is dropped. The comment is the ETP restriction id when
						// the restriction's STI type is CITI_ETP, and the PTP id for every other
						// type.
						String correspondingNote = 
							(restriction.getStiType() == AccountTradeRestrictionStiType.CITI_ETP)
								? AccountRestriction.ETP.getId()
								: AccountRestriction.PTP.getId();
						result.add(OrderWarning.create(order, WarningCode.CITI_TRADE_RESTRICTION, correspondingNote));
					}});
	

		// An empty result is replaced by the shared empty set.
		return result.isEmpty() 
			? Collections.<OrderWarning>emptySet()
			: result;
	}

}
