/*
 * Tells whether the orders leave buying power no worse, by requiring a non-negative day-trading
 * buying power effect where that applies and a non-negative option buying power effect.
 */
package com.fenvetro.tos.math.validation.impl.checks;

import com.fenvetro.tos.math.validation.ValidationData;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.features.OrderFeature;

public final class HasNonNegativeBpEffectCheck {

    public static final String NAME = HasNonNegativeBpEffectCheck.class.getSimpleName();

    private final OrderValidationContext context;

    public HasNonNegativeBpEffectCheck(OrderValidationContext context) {
        this.context = context;
    }

    public boolean check() {
        // Short-circuits: the option effect is read only when the trading check passes.
        return checkTradingBP() && checkOptionBP();
    }

    public boolean checkTradingBP() {
        ValidationData validationNumbers = context.getValidationData();
        IsDayTradeAccountCheck isDayTradeAccountCheck = new IsDayTradeAccountCheck(context);
        // Day-trading power is ignored when IsDayTradeAccountCheck fails or the batch has FUTURES;
        // e.g. signum -1 on a qualifying non-futures batch gives false.
        return !isDayTradeAccountCheck.check() ||
            context.getFeatures().contains(OrderFeature.FUTURES) || validationNumbers.getDayTradingBP().getEffect().getSignum() >= 0;
    }

    private boolean checkOptionBP() {
        ValidationData validationNumbers = context.getValidationData();
        return validationNumbers.getOptionBP().getEffect().getSignum() >= 0;
    }
}
