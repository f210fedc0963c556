/*
 * Tells whether the given funds would push the resulting option buying power effect below zero,
 * after early exits for the TDAML margining method, forex-only batches, closing trades and zero
 * funds.
 */
package com.fenvetro.tos.math.validation.impl.checks;

import com.fenvetro.tos.enums.MarginingMethod;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.features.OrderFeature;

public final class ReusingFundsCheck {

    private ReusingFundsCheck() {
    }

    public static boolean check(double funds, OrderValidationContext context) {
        if (context.getAccount().getMarginingMethod() == MarginingMethod.TDAML) {
            return false;
        }
        if (OrderFeature.isOnlyForexTrade(context.getFeatures())) {
            return false;
        }
        if (IsClosingTradeCheck.check(context)) {
            return false;
        }
        if (TosMath.isZero(funds)) {
            return false;
        }

        IsDayTradeAccountCheck isDayTradeAccountCheck = new IsDayTradeAccountCheck(context);
        // Option buying power applies unless the account qualifies as day-trade and the batch has
        // neither option nor futures features.
        boolean useOptionBp = !isDayTradeAccountCheck.check() ||
            context.hasFeature(OrderFeature.ANY_OPTION) || context.hasFeature(OrderFeature.FUTURES);
        boolean dayTradeInstrument = context.hasFeature(OrderFeature.NON_FUTURES);

        // Also needs the NON_FUTURES feature; e.g. a resulting effect of 1000 with funds 1500
        // gives -500 and so true.
        return useOptionBp && dayTradeInstrument &&
            context.getValidationData().getOptionBP().getResulting().getBPEffect() - funds < 0;
    }

}
