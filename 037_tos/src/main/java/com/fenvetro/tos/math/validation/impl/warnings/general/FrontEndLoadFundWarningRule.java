/*
 * Adds one FRONT_END_LOAD_FUND warning for each order whose underlying instrument is a fund
 * flagged as front-end load.
 */
package com.fenvetro.tos.math.validation.impl.warnings.general;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.math.validation.OrderWarning;
import com.fenvetro.tos.math.validation.WarningCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.warnings.WarningRule;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class FrontEndLoadFundWarningRule implements WarningRule {

	@Override
	public Set<OrderWarning> findWarnings(OrderValidationContext context) {
		Set<OrderWarning> result = new HashSet<OrderWarning>();
		for (OrderData order : context.getOrders()) {
			Instrument instrument = order.getUnderlyingInstrument();
			// Both conditions must hold, so a front-end-load flag on an instrument that is not a
			// fund is ignored.
			if (instrument.getType() == InstrumentType.FUND && instrument.isFrontEndLoad()) {
				result.add(OrderWarning.create(order, WarningCode.FRONT_END_LOAD_FUND));
			}
		}
		// Returns the shared empty set when no order matched, otherwise the filled HashSet.
		return result.isEmpty() ? Collections.<OrderWarning>emptySet() : result;
	}
}
