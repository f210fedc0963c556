package com.fenvetro.tos.orders.limits;

import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.OrderData;

/**
 * Trade limits checker.
 */
public interface TradeLimitsChecker {
    /**
     * Checks order limits for the account associated with order
     * @param order An order
     * @param accountIdentity {@link AccountIdentity}
     * @return {@link TradeLimitResult}
     */
    TradeLimitResult checkLimits(OrderData order, AccountIdentity accountIdentity);
}
