/*
 * When the account summary lists an open DENY_SHORT_SELLS restriction, rejects with NO_SHORT_SELLS
 * as soon as any affected position with an equity-type underlying is traded short per
 * IsShortTradeCheck. Without the restriction it returns OK before any position is examined.
 */
package com.fenvetro.tos.math.validation.impl.rejects.general;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.AccountRestriction;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.checks.IsShortTradeCheck;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;

import java.util.Map;

public final class DenyShortSellRejectRule implements RejectRule {

    @Override
    public RejectCode getRejectCode(OrderValidationContext context) {
        Map<AccountRestriction, Long> restrictions = context.getAccount().getSummary().getOpenRestrictions();
        boolean denyShortSell = restrictions.containsKey(AccountRestriction.DENY_SHORT_SELLS);
        // Returning early keeps the per-position short-trade checks off the path for accounts
        // without the restriction.
        if (!denyShortSell)
            return RejectCode.OK;

        for (Map.Entry<String,Position> entry : context.getAffectedPositions().entrySet()) {
            final String symbol = entry.getKey();
            final Position position = entry.getValue();
            Instrument instrument = position.getUnderlying().getInstrument();
            InstrumentType underlyingType = instrument.getType();
            // Same short-equity test as the cash short-sell rule, but gated by the restriction
            // rather than a cash-based account kind, so margin accounts are covered too.
            if (IsShortTradeCheck.check(symbol, context.getPositionMarginer()) && underlyingType.isEquity())
                return RejectCode.NO_SHORT_SELLS;
        }
        return RejectCode.OK;
    }
}
