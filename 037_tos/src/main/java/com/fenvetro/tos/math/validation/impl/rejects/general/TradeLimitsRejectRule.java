/*
 * Applies the context's TradeLimitsChecker to each order of the context and returns
 * TRADE_LIMITS_EXCEEDED for the first order whose result is not OK. When no checker is present, or
 * there are no orders, every order passes.
 */
package com.fenvetro.tos.math.validation.impl.rejects.general;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;
import com.fenvetro.tos.orders.limits.TradeLimitResult;
import com.fenvetro.tos.orders.limits.TradeLimitsChecker;

import java.util.List;

/**
 * Checks all orders in the context with the TradeLimitsChecker.
 */
public final class TradeLimitsRejectRule implements RejectRule {

    @Override
    public RejectCode getRejectCode(OrderValidationContext context) {
        RejectCode rejectCode = RejectCode.OK;
        TradeLimitsChecker checker = context.getTradeLimitsChecker();

        if (checker != null) {
            Account account = context.getAccount();
            // The identity stays null when the account or its identity is missing, and the checker
            // then receives null.
            AccountIdentity identity = null;
            if (account != null && account.getIdentity() != null) {
                identity = account.getIdentity();
            }

            rejectCode = checkTradeLimits(context, checker, identity);
        }

        return rejectCode;
    }

    private RejectCode checkTradeLimits(OrderValidationContext context,
                                        TradeLimitsChecker checker,
                                        AccountIdentity identity) {
        List<OrderData> orderList = context.getOrders();
        // A null order list is treated like an empty one and yields OK.
        if (orderList != null) {
            for (OrderData item : orderList) {
                // stops at the first order that fails the limits
                if (checker.checkLimits(item, identity) != TradeLimitResult.OK) {
                    return RejectCode.TRADE_LIMITS_EXCEEDED;
                }
            }
        }
        return RejectCode.OK;
    }

}
