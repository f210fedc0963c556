/*
 * Compares the futures margin the orders would produce with the account's futures limit. A NaN
 * resulting margin gives FUTURES_MARGIN_NOT_AVAILABLE. Otherwise the order passes if the resulting
 * margin is within the limit or does not exceed the original margin, and fails with
 * NO_FUTURES_TRADING when the limit is zero or less, else FUTURES_LIMIT_EXCEEDED.
 */
package com.fenvetro.tos.math.validation.impl.rejects.futures;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.ValidationNumberSet;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.features.OrderFeature;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;

public final class FuturesLimitExceededRejectRule implements RejectRule {

    @Override
    public RejectCode getRejectCode(OrderValidationContext context) {
        if (!context.getFeatures().contains(OrderFeature.FUTURES))
            return RejectCode.OK;
        ValidationNumberSet futuresMargin = context.getValidationData().getFuturesMargin();
        double resultingFuturesMargin = futuresMargin.getResulting().getBPEffect();
        if (Double.isNaN(resultingFuturesMargin))
            return RejectCode.FUTURES_MARGIN_NOT_AVAILABLE;
        double accountFuturesLimit = context.getAccount().getSummary().getFuturesLimit();
        double originalFuturesMargin = futuresMargin.getOriginal().getBPEffect();
        // Example: limit 10000, original 12000, resulting 11000 is over the limit but lowers
        // margin, so OK; resulting 13000 rejects with FUTURES_LIMIT_EXCEEDED.
        return TosMath.compare(resultingFuturesMargin, accountFuturesLimit) <= 0 ||
            TosMath.compare(resultingFuturesMargin, originalFuturesMargin) <= 0 ?
            RejectCode.OK :
            accountFuturesLimit <= 0 ? RejectCode.NO_FUTURES_TRADING : RejectCode.FUTURES_LIMIT_EXCEEDED;
    }
}
