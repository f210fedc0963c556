/*
 * Decides whether an order gets the OVERNIGHT_FUNDS_USED warning, returning a set with that one
 * warning or an empty set. Early exits skip TDAML margining, forex-only orders, closing trades and
 * zero overnight liquidation funds; otherwise the resulting option buying-power effect is compared
 * with those funds.
 */
package com.fenvetro.tos.math.validation.impl.warnings.general;

import com.fenvetro.tos.enums.MarginingMethod;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.math.validation.OrderWarning;
import com.fenvetro.tos.math.validation.WarningCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.checks.IsClosingTradeCheck;
import com.fenvetro.tos.math.validation.impl.checks.IsDayTradeAccountCheck;
import com.fenvetro.tos.math.validation.impl.features.OrderFeature;
import com.fenvetro.tos.math.validation.impl.warnings.WarningRule;
import com.fenvetro.tos.util.CollectionUtils;

import java.util.Collections;
import java.util.Set;

public final class OvernightFundsUsedWarningRule implements WarningRule {
    @Override
    public Set<OrderWarning> findWarnings(OrderValidationContext context) {
        if (context.getAccount().getMarginingMethod() == MarginingMethod.TDAML) {
            return Collections.emptySet();
        }
        if (OrderFeature.isOnlyForexTrade(context.getFeatures())) {
            return Collections.emptySet();
        }
        if (IsClosingTradeCheck.check(context)) {
            return Collections.emptySet();
        }
        double funds = context.getAccount().getSummary().getOvernightLiqFunds();
        // With zero funds the rule returns empty, so the final comparison only runs on nonzero
        // funds.
        if (TosMath.isZero(funds)) {
            return Collections.emptySet();
        }
        IsDayTradeAccountCheck isDayTradeAccountCheck = new IsDayTradeAccountCheck(context);
        // True for non-day-trade accounts, or when the order includes any option or futures.
        boolean use_option_bp = !isDayTradeAccountCheck.check() ||
                context.getFeatures().contains(OrderFeature.ANY_OPTION) ||
                context.getFeatures().contains(OrderFeature.FUTURES);
        boolean day_trade_instrument = context.getFeatures().contains(OrderFeature.NON_FUTURES);
        // Warns when the effect is below the funds, e.g. effect 500 with funds 800 gives -300;
        // equal values give 0 and no warning.
        if (use_option_bp && day_trade_instrument && context.getValidationData().getOptionBP().getResulting().getBPEffect() - funds < 0) {
            return CollectionUtils.asSet(OrderWarning.create(WarningCode.OVERNIGHT_FUNDS_USED));
        }
        return Collections.emptySet();
    }
}
