package com.fenvetro.tos.math.validation.impl.rejects.dt;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.enums.AccountRestriction;
import com.fenvetro.tos.math.DayTradesCounter;
import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.features.OrderFeature;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;

/**
 * Checks day trade number for the accounts with the EM call.
 *
 * @see DayTradesCounter
 */
public final class DayTradeNumberEmCallRejectRule implements RejectRule {

    /**
     * Returns {@code RejectCode.DAY_TRADES_EM_REJECT} if the restriction is violated and {@code RejectCode.OK} otherwise.
     *
     * @param context order's validation context
     * @return {@code RejectCode.DAY_TRADES_EM_REJECT} if the restriction is violated and {@code RejectCode.OK} otherwise
     */
    @Override
    public RejectCode getRejectCode(OrderValidationContext context) {
        Account account = context.getAccount();
        // The exemptions are checked first, so the day trade count is computed only when none of
        // them applies.
        if (!account.getSummary().hasRestriction(AccountRestriction.EM_CALL)) {
            return RejectCode.OK;
        }
        if (!context.getFeatures().contains(OrderFeature.DAY_TRADED)) {
            return RejectCode.OK;
        }
        // A net liquidation value of 25000.0 or more exempts the account; exactly 25000.0 passes.
        if (account.getNetLiq(0) >= 25000.0) {
            return RejectCode.OK;
        }
        int newDayTrades = DayTradesCounter.get().count(account, context.getOrders());
        // Under EM call with lower net liquidation, one new day trade is still allowed; two or
        // more are rejected.
        if (newDayTrades > 1) {
            return RejectCode.DAY_TRADES_EM_REJECT;
        }
        return RejectCode.OK;
    }

}
