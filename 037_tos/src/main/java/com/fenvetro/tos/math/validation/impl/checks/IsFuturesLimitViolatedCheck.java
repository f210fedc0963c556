/*
 * Flags a violation when the account's futures limit is zero or below and IsClosingTradeCheck does
 * not accept the orders as closing.
 */
package com.fenvetro.tos.math.validation.impl.checks;

import com.fenvetro.tos.math.validation.impl.OrderValidationContext;

public final class IsFuturesLimitViolatedCheck {

    private IsFuturesLimitViolatedCheck() {
    }

    public static boolean check(OrderValidationContext context) {
        return context.getAccount().getSummary().getFuturesLimit() <= 0 &&
                !IsClosingTradeCheck.check(context);
    }

}
