/*
 * Rejects with NO_SHORT_STOCK_ON_CASH when a cash-based account trades short in any affected
 * position whose underlying has an equity type. Positions are scanned in map order and the first
 * match returns.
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

public final class CashShortSellRejectRule implements RejectRule {

    @Override
    public RejectCode getRejectCode(OrderValidationContext context) {
        for (Map.Entry<String,Position> entry : context.getAffectedPositions().entrySet()) {
            final String symbol = entry.getKey();
            final Position position = entry.getValue();
            Instrument instrument = position.getUnderlying().getInstrument();
            InstrumentType underlyingType = instrument.getType();
            // The account kind is the same for every position, so for non-cash accounts the loop
            // still runs the short check on each position but can only return OK.
            if (IsShortTradeCheck.check(symbol, context.getPositionMarginer()) &&
                underlyingType.isEquity() &&
                context.getAccount().getKind().isCashBased()) {
                return RejectCode.NO_SHORT_STOCK_ON_CASH;
            }
        }
        return RejectCode.OK;
    }

}
