/*
 * For orders carrying the FX feature, returns NO_FOREX_TRADING unless the account summary reports
 * a forex account; all other orders pass as OK.
 */
package com.fenvetro.tos.math.validation.impl.rejects.forex;

import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.features.OrderFeature;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;

public final class ForexNoTradingRejectRule implements RejectRule {

    @Override
    public RejectCode getRejectCode(OrderValidationContext context) {
        if (!context.getFeatures().contains(OrderFeature.FX))
            return RejectCode.OK;
        // Only the presence of a forex account is checked here; buying power and quotes are judged
        // by the other forex rules.
        return context.getAccount().getSummary().hasForexAccount() ?
            RejectCode.OK : RejectCode.NO_FOREX_TRADING;
    }
}
