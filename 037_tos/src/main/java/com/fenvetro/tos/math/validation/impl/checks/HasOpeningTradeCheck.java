/*
 * Reports whether any leg opens or enlarges a position component, stopping at the first leg
 * IsOpeningTradeCheck accepts; an empty leg list gives false.
 */
package com.fenvetro.tos.math.validation.impl.checks;

import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.math.validation.impl.positionmargining.ValidationPositionMarginer;

import java.util.List;

public final class HasOpeningTradeCheck {

    public static final String NAME = HasOpeningTradeCheck.class.getSimpleName();

    private HasOpeningTradeCheck() {
    }

    public static boolean check(List<OrderLeg> legs, ValidationPositionMarginer marginer) {
        for (OrderLeg leg : legs) {
            if (IsOpeningTradeCheck.check(leg, marginer)) {
                return true;
            }
        }
        return false;
    }

}
