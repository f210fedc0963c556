/*
 * Returns MISSING_QUOTES for an FX order whose resulting forex buying power is NaN, and OK
 * otherwise or when the order lacks the FX feature.
 */
package com.fenvetro.tos.math.validation.impl.rejects.forex;

import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.features.OrderFeature;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;

public final class ForexMissingQuotesRejectRule implements RejectRule {

    @Override
    public RejectCode getRejectCode(OrderValidationContext context) {
        if (!context.getFeatures().contains(OrderFeature.FX))
            return RejectCode.OK;
        // Only the resulting value is tested for NaN; the original and effect values of the set
        // are not consulted.
        return context.getValidationData().getForexBP().getResulting().isNaN() ?
            RejectCode.MISSING_QUOTES : RejectCode.OK;
    }
}
