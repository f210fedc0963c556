/*
 * Rejects any request that would leave a fund position short. getRejectCode goes through the
 * affected positions, skips those whose underlying is not a fund, and asks IsShortTradeCheck with
 * the position marginer whether that symbol is being shorted. The first fund found short returns
 * NO_SHARES_OVERSELL; otherwise the result is OK.
 */
package com.fenvetro.tos.math.validation.impl.rejects.general;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.checks.IsShortTradeCheck;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;

import java.util.Map;

/**
 * Checks, if a shares sell order have possibility to be realized
 */
public final class FundSharesOversellRejectRule implements RejectRule {

    @Override
    public RejectCode getRejectCode(OrderValidationContext context) {
        // The map key is the underlying symbol handed to the short check; the position's
        // instrument only supplies the type used to filter.
        for (Map.Entry<String, Position> entry : context.getAffectedPositions().entrySet()) {
            String underlyingSymbol = entry.getKey();
            Position position = entry.getValue();
            Instrument underlying = position.getUnderlying().getInstrument();
            InstrumentType underlyingType = underlying.getType();
			if (underlyingType != InstrumentType.FUND) {
				continue;
            }
            if (IsShortTradeCheck.check(underlyingSymbol, context.getPositionMarginer())) {
                // we are attempting to short funds!!!
                return RejectCode.NO_SHARES_OVERSELL;
            }
        }
        return RejectCode.OK;
    }
}
