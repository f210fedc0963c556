/*
 * For IRA accounts, returns CANNOT_USE_INTRADAY_AND_OVERNIGHT when ReusingFundsCheck reports reuse
 * of funds measured against overnight liquid funds; non-IRA accounts get OK.
 */
package com.fenvetro.tos.math.validation.impl.rejects.general;

import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.checks.ReusingFundsCheck;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;

public final class CannotUseIntradayAndOvernightRejectRule implements RejectRule {

    @Override
    public RejectCode getRejectCode(OrderValidationContext context) {
        return context.getAccount().getKind().isIra() &&
            ReusingFundsCheck.check(context.getAccount().getSummary().getOvernightLiqFunds(), context) ?
            RejectCode.CANNOT_USE_INTRADAY_AND_OVERNIGHT : RejectCode.OK;
    }
}
