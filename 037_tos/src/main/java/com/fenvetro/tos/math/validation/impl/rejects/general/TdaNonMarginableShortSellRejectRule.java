/*
 * Rejects short sales of non-marginable equities for accounts using the TDAML margining method.
 * For each affected position it skips futures and forex underlyings and those that
 * IsShortTradeCheck does not find shorted. For shorted equity underlyings it asks TDAMarginHelper,
 * with the margining context and account summary, whether the instrument is marginable, and the
 * first non-marginable one rejects with NO_SHORT_UNMARGINABLE.
 */
package com.fenvetro.tos.math.validation.impl.rejects.general;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.MarginingMethod;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.checks.IsShortTradeCheck;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;
import com.fenvetro.tos.tda.margin.TDAMarginHelper;

import java.util.Map;

/**
 * A short sell reject rule, that respects non-marginable stocks.<p>
 * Checks is client able to place short sell order.
 *
 */
public final class TdaNonMarginableShortSellRejectRule implements RejectRule {

	@Override
	public RejectCode getRejectCode(OrderValidationContext context) {
		if (context.getAccount().getMarginingMethod() != MarginingMethod.TDAML) {
			// non-TDAML user is not affected
			return RejectCode.OK;
		}
		for (Map.Entry<String, Position> entry : context.getAffectedPositions().entrySet()) {
			String underlyingSymbol = entry.getKey();
			Position position = entry.getValue();
			Instrument underlying = position.getUnderlying().getInstrument();
			InstrumentType underlyingType = underlying.getType();
            if ((underlyingType == InstrumentType.FUTURE) || (underlyingType == InstrumentType.FOREX)){
                continue; //short-marginable check isn't performed on futures and forex
            }
            // The short check runs before the marginability lookup, so the helper is only
            // consulted for underlyings being shorted.
            if (!IsShortTradeCheck.check(underlyingSymbol, context.getPositionMarginer())) {
				continue;
			}
			TosMarginingContext marginingContext = context.getMarginingContext();
			// we are attempting to short-sell!!!
			AccountSummary account = context.getAccount().getSummary();
			// Underlyings for which isEquity is false pass this rule even when shorted.
			if (underlyingType.isEquity()
					&& !TDAMarginHelper.isMarginable(marginingContext, account, underlying)) {
				return RejectCode.NO_SHORT_UNMARGINABLE;
			}
		}
		return RejectCode.OK;
	}
}
