/*
 * Rejects pure futures orders with FUTURES_INSUFFICIENT_NETLIQ when the account's net liquidation
 * value is below the futures net-liq requirement, unless the orders only close futures exposure.
 * Orders with the FUTURES_OPTION feature are skipped here and left to the futures options rule.
 * The static closing scan compares original and resulting margining of each futures underlying
 * through IsOpeningComponentCheck, and the futures options rule calls it as well.
 */
package com.fenvetro.tos.math.validation.impl.rejects.futures;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.checks.IsOpeningComponentCheck;
import com.fenvetro.tos.math.validation.impl.features.OrderFeature;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;

public class FuturesInsufficientNetliqRejectRule implements RejectRule {

    @Override
    public RejectCode getRejectCode(OrderValidationContext context) {
        // Requiring FUTURES without FUTURES_OPTION makes this rule and
        // FuturesOptionsInsufficientNetliqRejectRule mutually exclusive for a given order set.
        if (!context.getFeatures().contains(OrderFeature.FUTURES) || context.getFeatures().contains(OrderFeature.FUTURES_OPTION))
            return RejectCode.OK;
        double netLiqReq = context.getValidationData().getFuturesNetLiqReq();
        // The closing scan runs only when net liq is short, because of the && order; e.g. net liq
        // 1500 against a requirement of 2000 rejects unless every futures order closes.
        return context.getAccount().getSummary().getNetLiq(0) < netLiqReq && !isClosingFuturesTrade(context) ?
            RejectCode.FUTURES_INSUFFICIENT_NETLIQ : RejectCode.OK;
    }

    /**
     * Scan affected position margining and if that position
     * trade does not incur additional futures (ONLY futures)
     * margin requirement, then trade considered as closing
     */
    public static boolean isClosingFuturesTrade(OrderValidationContext context) {
        for (OrderData order : context.getOrders())
            if (order.getUnderlyingInstrument() != null && order.getUnderlyingInstrument().isFuture()) {
                Position affected_position = context.getAffectedPositions().get(order.getUnderlyingSymbol());
                // Orders whose underlying has no affected position are skipped rather than treated
                // as opening.
                if (affected_position == null)
                    continue;
                PositionMargining originalMargining = context.getPositionMarginer().getOriginalMargining(order.getUnderlyingSymbol());
                PositionMargining resultingMargining = context.getPositionMarginer().getResultingMargining(order.getUnderlyingSymbol());
                // Component 0 of both margining results is compared first; if it opens, the whole
                // trade counts as opening.
                if (IsOpeningComponentCheck.check(originalMargining, resultingMargining, 0, 0))
                    return false;
                // Remaining resulting components are matched to the original margining by
                // marginable instrument; one absent from the original (index below 0) is new
                // exposure and so opening.
                for (int resultingComponentIndex = 1; resultingComponentIndex < resultingMargining.getComponentCount(); resultingComponentIndex++) {
                    int originalComponentIndex = originalMargining.getComponentIndex(resultingMargining.getMarginableInstrument(resultingComponentIndex));
                    if (originalComponentIndex < 0 || IsOpeningComponentCheck.check(originalMargining, resultingMargining, originalComponentIndex, resultingComponentIndex))
                        return false;
                }
            }
        // Also reached when no order has a futures underlying, or there are no orders at all, so
        // such cases count as closing.
        return true;
    }
}
