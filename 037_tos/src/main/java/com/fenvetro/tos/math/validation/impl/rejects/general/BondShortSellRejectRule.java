/*
 * Rejects with NO_SHORT_BONDS when any affected position whose underlying instrument is a bond is
 * traded short, as judged by IsShortTradeCheck against the position marginer. The first match ends
 * the scan, and an empty affected-position map passes as OK.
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

public final class BondShortSellRejectRule implements RejectRule {

    @Override
    public RejectCode getRejectCode(OrderValidationContext context) {
        for (Map.Entry<String,Position> entry : context.getAffectedPositions().entrySet()) {
            final String symbol = entry.getKey();
            final Position position = entry.getValue();
            Instrument instrument = position.getUnderlying().getInstrument();
            InstrumentType underlyingType = instrument.getType();
            // The type test comes first, so the short-trade check is skipped for non-bond
            // underlyings; no account kind or order feature limits this rule.
            if (underlyingType == InstrumentType.BOND && IsShortTradeCheck.check(symbol, context.getPositionMarginer()))
                return RejectCode.NO_SHORT_BONDS;
        }
        return RejectCode.OK;
    }

}
