/*
 * Returns NO_FUTURES_TRADING for futures orders from a non-demo account with no assigned futures
 * account, or when IsFuturesLimitViolatedCheck reports a violation; otherwise OK.
 */
package com.fenvetro.tos.math.validation.impl.rejects.futures;

import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.checks.IsFuturesLimitViolatedCheck;
import com.fenvetro.tos.math.validation.impl.features.OrderFeature;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;

public final class FuturesNoRejectRule implements RejectRule {

    @Override
    public RejectCode getRejectCode(OrderValidationContext context) {
        if (!context.getFeatures().contains(OrderFeature.FUTURES))
            return RejectCode.OK;
        // Demo accounts skip the assigned-account requirement but still go through the limit check
        // below.
        if (!context.getAccount().getType().isDemo() && !context.getAccount().hasAssignedFuturesAccount())
            return RejectCode.NO_FUTURES_TRADING;
        return IsFuturesLimitViolatedCheck.check(context) ?
            RejectCode.NO_FUTURES_TRADING : RejectCode.OK;
    }
}
