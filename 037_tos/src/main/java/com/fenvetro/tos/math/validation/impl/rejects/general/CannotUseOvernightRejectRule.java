/*
 * Non-IRA counterpart of the intraday-and-overnight rule: for accounts with day-trading limits,
 * rejects with CANNOT_USE_OVERNIGHT when ReusingFundsCheck flags reuse of overnight liquid funds.
 */
package com.fenvetro.tos.math.validation.impl.rejects.general;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.checks.ReusingFundsCheck;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;

public final class CannotUseOvernightRejectRule implements RejectRule {

    @Override
    public RejectCode getRejectCode(OrderValidationContext context) {
        AccountSummary account = context.getAccount().getSummary();
        // IRA accounts are excluded because CannotUseIntradayAndOvernightRejectRule covers them
        // with its own code; the funds check runs last, only once both flags allow it.
        if (account.hasDaytradingLimits() && !account.getKind().isIra() &&
            ReusingFundsCheck.check(context.getAccount().getSummary().getOvernightLiqFunds(), context))
            return RejectCode.CANNOT_USE_OVERNIGHT;
        return RejectCode.OK;
    }
}
