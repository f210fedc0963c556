/*
 * Rejects an FX order with FX_BP_BELOW_ZERO when its effect on forex buying power is negative and
 * the resulting forex buying power is also negative; orders without the FX feature pass as OK.
 */
package com.fenvetro.tos.math.validation.impl.rejects.forex;

import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.ValidationNumberSet;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.features.OrderFeature;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;

public final class ForexBpBelowZeroRejectRule implements RejectRule {

    @Override
    public RejectCode getRejectCode(OrderValidationContext context) {
        if (!context.getFeatures().contains(OrderFeature.FX))
            return RejectCode.OK;
        ValidationNumberSet forexBP = context.getValidationData().getForexBP();
        // Both signs must be negative, so an order that leaves buying power below zero but raises
        // it still passes.
        return forexBP.getEffect().getSignum() < 0 && forexBP.getResulting().getSignum() < 0 ?
            RejectCode.FX_BP_BELOW_ZERO : RejectCode.OK;
    }
}
