/*
 * Immutable value holding an account key and a reject id, made through the nested Builder, whose
 * build() constructs the object and then validates it. Equality and hashing use both fields. The
 * builder seeds the id with Long.MIN_VALUE, so an id that was never set is rejected at build time.
 */
package com.fenvetro.tos.data.orderreject;

import java.util.Objects;

public class OrderReject {

    private final String accountKey;
    private final long orderRejectId;

    private OrderReject(Builder builder) {
        this.accountKey = builder.accountKey;
        this.orderRejectId = builder.orderId;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public long getOrderRejectId() {
        return orderRejectId;
    }

    @Override
    public String toString() {
        return "OrderReject{" +
            "accountKey='" + accountKey + '\'' +
            ", orderId=" + orderRejectId +
            '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        OrderReject orderReject = (OrderReject) o;
        return orderRejectId == orderReject.orderRejectId &&
            Objects.equals(accountKey, orderReject.accountKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(accountKey, orderRejectId);
    }

    private void validate() {
        if (accountKey == null) {
            throw new IllegalStateException("AccountKey not set");
        }
        // Long.MIN_VALUE is the builder's default, so this throws when setOrderId was never
        // called; passing Long.MIN_VALUE explicitly is rejected the same way.
        if (orderRejectId == Long.MIN_VALUE) {
            throw new IllegalStateException("OrderId invalid");
        }
    }

    public static class Builder {
        private String accountKey;
        private long orderId = Long.MIN_VALUE;

        public OrderReject build() {
            OrderReject data = new OrderReject(this);
            // Validation runs on the built object, so a null account key or an unset id throws
            // IllegalStateException instead of returning.
            data.validate();
            return data;
        }

        public Builder setAccountKey(String accountKey) {
            this.accountKey = accountKey;
            return this;
        }

        public Builder setOrderId(long orderId) {
            this.orderId = orderId;
            return this;
        }
    }
}
