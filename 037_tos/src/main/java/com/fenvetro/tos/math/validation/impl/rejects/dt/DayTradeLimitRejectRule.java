package com.fenvetro.tos.math.validation.impl.rejects.dt;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.enums.AccountType;
import com.fenvetro.tos.enums.MarginingMethod;
import com.fenvetro.tos.math.DayTradesCounter;
import com.fenvetro.tos.math.DayTradingRules;
import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.features.OrderFeature;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;

/**
 * Checks day trades limit, applied only to the accounts whose type has the day trading rules.
 *
 * @see DayTradingRules
 * @see OrderFeature#DAY_TRADED
 * @see DayTradesCounter
 */
public final class DayTradeLimitRejectRule implements RejectRule {

    /**
     * Returns {@code RejectCode.DAY_TRADES_LIMIT} if the day trades limit is violated and {@code RejectCode.OK} otherwise.
     *
     * @param context order's validation context
     * @return {@code RejectCode.DAY_TRADES_LIMIT} if the day trades limit is violated and {@code RejectCode.OK} otherwise
     */
    @Override
    public RejectCode getRejectCode(OrderValidationContext context) {
        Account account = context.getAccount();
        // TDAML accounts and TDA_REAL accounts are not checked by this rule
        if (account.getMarginingMethod() == MarginingMethod.TDAML || account.getType() == AccountType.TDA_REAL) {
            return RejectCode.OK;
        }
        // Both conditions are required: an unrestricted account, or an order without DAY_TRADED,
        // skips the day trade count entirely.
        if (DayTradingRules.isRestricted(account) && context.getFeatures().contains(OrderFeature.DAY_TRADED)) {
            int newDayTrades = DayTradesCounter.get().count(account, context.getOrders());
            if (isTradeForbidden(account.getSummary(), newDayTrades)) {
                return RejectCode.DAY_TRADES_LIMIT;
            }
        }
        return RejectCode.OK;
    }

    private static boolean isTradeForbidden(AccountSummary account, int newDayTrades) {
        // Zero new day trades never rejects, even when the account is already over the limit.
        // Example: 2 existing plus 1 new is 3, allowed; 3 existing plus 1 new is 4, rejected.
        return newDayTrades != 0 && newDayTrades + account.getTotalDayTradesCount() > 3;
    }

}
