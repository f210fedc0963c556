/*
 * Enforces close-only restrictions in two stages. First, an account whose status is CLOSE_ONLY
 * rejects any actual trade that IsClosingTradeCheck does not find closing. Then the open
 * restrictions from the account summary are read, and for each actual-trade order with an opening
 * trade per HasOpeningTradeCheck, every leg is sorted into forex, futures (futures options
 * included) or other, returning the code of the first restriction that matches.
 */
package com.fenvetro.tos.math.validation.impl.rejects.general;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.AccountRestriction;
import com.fenvetro.tos.enums.AccountStatus;
import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.checks.HasOpeningTradeCheck;
import com.fenvetro.tos.math.validation.impl.checks.IsClosingTradeCheck;
import com.fenvetro.tos.math.validation.impl.features.OrderFeature;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;

import java.util.List;
import java.util.Map;

public final class CloseOnlyRejectRule implements RejectRule {

    @Override
    public RejectCode getRejectCode(OrderValidationContext context) {
        // The status check judges the whole order set at once, while the restrictions below are
        // judged order by order.
        if (context.getAccount().getStatus() == AccountStatus.CLOSE_ONLY &&
            !IsClosingTradeCheck.check(context) &&
            context.getFeatures().contains(OrderFeature.ACTUAL_TRADE)) {
            return RejectCode.CANNOT_OPEN_NEW_POSITIONS;
        }

        Map<AccountRestriction, Long> restrictions = context.getAccount().getSummary().getOpenRestrictions();
        boolean closeOnly = restrictions.containsKey(AccountRestriction.CLOSE_ONLY);
        boolean fxCloseOnly = restrictions.containsKey(AccountRestriction.FX_CLOSE_ONLY);
        boolean futuresCloseOnly = restrictions.containsKey(AccountRestriction.FUT_CLOSE_ONLY);

        for (OrderData order : context.getOrders()) {
            // Orders that are not actual trades are skipped, matching the ACTUAL_TRADE test in the
            // status check.
            if (!OrderFeature.ACTUAL_TRADE.match(order))
                continue;
            List<OrderLeg> legs = order.getLegs();
            // Once the legs as a whole pass HasOpeningTradeCheck, each leg is tested by instrument
            // class alone, so a leg that itself closes can still trigger a reject.
            if (HasOpeningTradeCheck.check(legs, context.getPositionMarginer())) {
                for (OrderLeg leg : legs) {
                    Instrument instrument = leg.getInstrument();
                    boolean isFutures = instrument.isFuture() || instrument.isFutureOption();
                    // CLOSE_ONLY covers only legs that are neither forex nor futures; the two
                    // checks below cover their own classes.
                    if (closeOnly && !instrument.isForex() && !isFutures)
                        return RejectCode.CANNOT_OPEN_NEW_TRADE_POSITIONS;
                    if (fxCloseOnly && instrument.isForex())
                        return RejectCode.CANNOT_OPEN_NEW_FOREX_POSITIONS;
                    if (futuresCloseOnly && isFutures)
                        return RejectCode.CANNOT_OPEN_NEW_FUTURES_POSITIONS;
                }
            }
        }
        return RejectCode.OK;
    }
}
