/*
 * For orders with the FUTURES_OPTION feature, rejects with FUTURES_OPTIONS_INSUFFICIENT_NETLIQ
 * when net liquidation value is below the futures options requirement, unless the futures closing
 * scan finds that no futures margin component opens.
 */
package com.fenvetro.tos.math.validation.impl.rejects.futures;

import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.features.OrderFeature;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;

public class FuturesOptionsInsufficientNetliqRejectRule implements RejectRule {

    @Override
    public RejectCode getRejectCode(OrderValidationContext context) {
        if (!context.getFeatures().contains(OrderFeature.FUTURES_OPTION))
            return RejectCode.OK;
        double netLiqReq = context.getValidationData().getFuturesOptionsNetLiqReq();
        // Reusing the scan from FuturesInsufficientNetliqRejectRule makes futures and futures
        // options rules agree on what counts as a closing trade.
        return context.getAccount().getSummary().getNetLiq(0) < netLiqReq && !FuturesInsufficientNetliqRejectRule
            .isClosingFuturesTrade(context) ? RejectCode.FUTURES_OPTIONS_INSUFFICIENT_NETLIQ :
            RejectCode.OK;
    }
}
