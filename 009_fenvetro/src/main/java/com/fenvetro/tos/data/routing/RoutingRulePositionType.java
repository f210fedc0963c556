/*
 * Decides, per position type, whether an array of quantities breaks a limit under a
 * ConditionOperator. isLimitExceeded rejects a null or empty array and a null operator, then calls
 * the constant's own override. UNDERLYING tests element 0, OPTION_UNDERLYING tests a running sum
 * from index 1, and OPTION_CONTRACT tests each element from index 1 on its own.
 * isInstrumentSuitable accepts only options, except for UNDERLYING, which accepts only
 * non-options.
 */
package com.fenvetro.tos.data.routing;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.ConditionOperator;

import org.jetbrains.annotations.NotNull;

public enum RoutingRulePositionType {

    UNDERLYING {
        //    ▪ UNDERLYING         - Underlying
        @Override
        boolean isLimitExceededByQuantities(double[] quantities, double limit, ConditionOperator operator) {
            return operator.compareDouble(quantities[0], limit);
        }

        @Override
        public boolean isInstrumentSuitable(@NotNull Instrument instrument) {
            return !instrument.isOption();
        }
    },

    OPTION_UNDERLYING {
        //    ▪ OPTION UNDERLYING  - Option Underlying
        @Override
        public boolean isLimitExceededByQuantities(double[] quantities, double limit, ConditionOperator operator) {
            // Under a greater-than operator with limit 10, {5, 4, 7} sums to 4 and then 11,
            // returning true on the second step; element 0 is never added.
            double aggregateProjectedQuantity = 0;
            for (int i = 1; i < quantities.length; i++) {
                aggregateProjectedQuantity += quantities[i];
                if (operator.compareDouble(aggregateProjectedQuantity, limit))
                    return true;
            }
            return false;
        }

    },

    OPTION_CONTRACT {
        //    ▪ OPTION CNTRCT    - Option Contract.
        @Override
        public boolean isLimitExceededByQuantities(double[] quantities, double limit, ConditionOperator operator) {
            // Under a greater-than operator with limit 10, {0, 4, 7} is not exceeded although its
            // sum is. A one-element array always yields false.
            for (int i = 1; i < quantities.length; i++) {
                if (operator.compareDouble(quantities[i], limit))
                    return true;
            }
            return false;
        }

    };

    public boolean isInstrumentSuitable(@NotNull Instrument instrument) {
        return instrument.isOption();
    }
    abstract boolean isLimitExceededByQuantities(double[] quantities, double limit, ConditionOperator operator);

    /**
     * @param quantities quantities that are interpreted according to a position type
     * @param limit the limit
     * @param operator the operator used to compare quantities and the limit
     * @return whether or not the limit is exceeded
     */
    public boolean isLimitExceeded(double[] quantities, double limit, ConditionOperator operator) {
        // Rejecting null or empty arrays here means the overrides can read quantities[0] without a
        // bounds check.
        if (quantities == null || quantities.length == 0)
            throw new IllegalArgumentException("Invalid quantities");
        if (operator == null)
            throw new IllegalArgumentException("Invalid operator");

        return isLimitExceededByQuantities(quantities, limit, operator);
    }

}
