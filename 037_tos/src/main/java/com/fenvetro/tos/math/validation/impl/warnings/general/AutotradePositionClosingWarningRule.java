/*
 * Warns when an order would close a position in an instrument that the context's autotrade
 * provider reports as autotraded for this account. It scans every leg of every order and stops at
 * the first closing leg the provider recognises, returning one warning that is not bound to any
 * order.
 */
package com.fenvetro.tos.math.validation.impl.warnings.general;

import com.fenvetro.tos.accounts.AutotradeInstrumentsProvider;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.math.validation.OrderWarning;
import com.fenvetro.tos.math.validation.WarningCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.warnings.WarningRule;

import java.util.Collections;
import java.util.Set;

public class AutotradePositionClosingWarningRule implements WarningRule {
	
	// ========== Constructors ==========
	
	public AutotradePositionClosingWarningRule() {}

	// ========== Public Methods ==========
	
	@Override
	public Set<OrderWarning> findWarnings(OrderValidationContext context) {
		AutotradeInstrumentsProvider autotradeInstrumentsProvider = context.getAutotradeInstrumentsProvider();
		// NO_OP is compared by identity and means there is no provider to ask, so the scan is
		// skipped entirely.
		if (autotradeInstrumentsProvider == AutotradeInstrumentsProvider.NO_OP) {
			return Collections.emptySet();
		}
		
		Account account = context.getAccount();
		for (OrderData order : context.getOrders()) {
			for (OrderLeg leg : order.getLegs()) {
				// Opening legs and any other position effect are ignored.
				if (leg.getPositionEffect() != PositionEffect.CLOSING) {
					continue;
				}

				if (autotradeInstrumentsProvider.isAutotradeInstrument(leg.getInstrument(), account.getAccountId())) {
					return Collections.singleton(OrderWarning.create(WarningCode.AUTOTRADE_POSITION_CLOSING_TRADE));
				}
			}
		}

		return Collections.emptySet();
	}
	
}
