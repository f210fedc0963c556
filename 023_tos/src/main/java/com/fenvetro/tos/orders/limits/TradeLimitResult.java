package com.fenvetro.tos.orders.limits;

/**
 * Enumeration of results for {@link TradeLimitsChecker}
 */
public enum TradeLimitResult {
    /**
     * Result values returned by TradeLimitsChecker.checkLimits.
     */
    OK,
    LIMIT_EXCEEDED,
    ORDER_WILL_EXCEED_LIMIT
}
