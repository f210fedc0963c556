/*
 * Captures an order's external ngOms id and account id as primitives at construction, so later
 * changes to the order do not affect this object.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;

/**
 * Pairs an order's ngOms order id with its account id
 */
public class OrderWithAccount implements Serializable {
    private static final long serialVersionUID = -5145925999315446321L;
    private final long ngOmsOrderId;
    private final int accountId;

    public OrderWithAccount(OrderData order) {
        this.accountId = order.getAccountId();
        this.ngOmsOrderId = order.getExternalOrderId();
    }


    public long getNgOmsOrderId() {
        return ngOmsOrderId;
    }

    public int getAccountId() {
        return accountId;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof OrderWithAccount)) {
            return false;
        }
        OrderWithAccount otherAO = (OrderWithAccount) other;
        // Equality and hash code use only the ngOms id and ignore the account id, so two instances
        // that differ only in account are equal.
        return this.ngOmsOrderId == otherAO.ngOmsOrderId;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(ngOmsOrderId);
    }

    @Override
    public String toString() {
        return "AccountId: " + accountId + " ngOms Order Id: " + ngOmsOrderId;
    }
}
