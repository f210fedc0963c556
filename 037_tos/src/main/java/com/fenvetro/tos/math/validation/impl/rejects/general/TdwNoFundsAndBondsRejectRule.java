/*
 * Rejects with NO_FUNDS_AND_BONDS when a Canadian account places orders with the FUND_BOND
 * feature, and passes every other case.
 */
package com.fenvetro.tos.math.validation.impl.rejects.general;

import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.features.OrderFeature;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;

/**
 * A rule that rejects Fund and Bond orders entered on Canadian accounts
 */
public final class TdwNoFundsAndBondsRejectRule implements RejectRule {

    @Override
    public RejectCode getRejectCode(OrderValidationContext context) {
        // Both conditions must hold, so fund or bond orders on non-Canadian accounts pass.
        if (context.getAccount().getKind().isCanadian() && context.getFeatures().contains(OrderFeature.FUND_BOND)) {
            return RejectCode.NO_FUNDS_AND_BONDS;
        }
        return RejectCode.OK;
    }
}
