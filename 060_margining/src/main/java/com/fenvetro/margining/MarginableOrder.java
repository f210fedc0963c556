package com.fenvetro.margining;

/**
 * A working order as the margin rules see it: its legs are the components and their coerced
 * quantities are those the order would add to a position when filled.
 */
public interface MarginableOrder extends MarginablePosition {
    long getOrderId();

    /**
     * @return id shared by orders that cancel each other when one fills, 0 for none.
     */
    long getCancelGroupId();

    /**
     * @return money the order pays when filled at its limit (negative for a credit).
     */
    double getLimitCost(CoercedStrikeCalculator coercedStrikeCalculator);
}
