/*
 * Holds one order fill as an immutable value that can only be made through its nested Builder. The
 * Builder starts every double at NaN and the order id at Long.MIN_VALUE to mean "not set". build()
 * copies that state into a new instance and then runs validate(). validate() rejects missing
 * required fields and checks that the order type agrees with the prices, price link and offset
 * that are present. Legs are copied into a read-only list, so later changes to the builder do not
 * reach an instance that was already built.
 */
package com.fenvetro.tos.data.orderfill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class OrderFill {
    private final String accountKey;
    private final long orderId;
    private final OrderType orderType;
    /**
     * Optional doubles hold NaN when they do not apply to the order type, and validate() decides
     * which must be set.
     */
    private final double stopPrice;
    private final double limitPrice;
    private final PriceLinkBase priceLinkBase;
    private final OffsetMode offsetMode;
    private final double stopPriceOffset;
    private final double workingQuantity;
    private final double filledQuantity;
    private final List<OrderFillLeg> legs;
    private final String tag;

    /**
     * validate() rejects longer tags, but its error message writes out 40 itself, so change both
     * together.
     */
    private static final int MAX_TAG_LENGTH = 40;

    private OrderFill(Builder builder) {
        this.accountKey = builder.accountKey;
        this.orderId = builder.orderId;
        this.orderType = builder.orderType;
        this.stopPrice = builder.stopPrice;
        this.limitPrice = builder.limitPrice;
        this.priceLinkBase = builder.priceLinkBase;
        this.offsetMode = builder.offsetMode;
        this.stopPriceOffset = builder.stopPriceOffset;
        this.workingQuantity = builder.workingQuantity;
        this.filledQuantity = builder.filledQuantity;
        // Copying before wrapping cuts this list off from the builder, so further addLeg calls on
        // a reused builder do not show up here.
        this.legs = Collections.unmodifiableList(new ArrayList<>(builder.legs));
        this.tag = builder.tag;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public long getOrderId() {
        return orderId;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public double getStopPrice() {
        return stopPrice;
    }

    public double getLimitPrice() {
        return limitPrice;
    }

    public PriceLinkBase getPriceLinkBase() {
        return priceLinkBase;
    }

    public OffsetMode getOffsetMode() {
        return offsetMode;
    }

    public double getStopPriceOffset() {
        return stopPriceOffset;
    }

    public double getWorkingQuantity() {
        return workingQuantity;
    }

    public double getFilledQuantity() {
        return filledQuantity;
    }

    /**
     * Returns a read-only view, and any add or remove on it throws UnsupportedOperationException.
     */
    public List<OrderFillLeg> getLegs() {
        return legs;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return "OrderFill{" +
                "accountKey='" + accountKey + '\'' +
                ", orderId=" + orderId +
                ", orderType=" + orderType +
                ", stopPrice=" + stopPrice +
                ", limitPrice=" + limitPrice +
                ", priceLinkBase=" + priceLinkBase +
                ", offsetMode=" + offsetMode +
                ", stopPriceOffset=" + stopPriceOffset +
                ", workingQuantity=" + workingQuantity +
                ", filledQuantity=" + filledQuantity +
                ", legs=" + legs +
                ", tag=" + tag +
                '}';
    }

    /**
     * Double.compare treats two NaN fields as equal and tells 0.0 apart from -0.0, which plain ==
     * would not do. Enums are compared by identity, and the legs lists must hold equal legs in the
     * same order.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        OrderFill orderFill = (OrderFill) o;
        return orderId == orderFill.orderId && Double.compare(orderFill.stopPrice, stopPrice) == 0 && Double.compare(orderFill.limitPrice, limitPrice) == 0 && Double.compare(orderFill.stopPriceOffset, stopPriceOffset) == 0 && Double.compare(orderFill.workingQuantity, workingQuantity) == 0 && Double.compare(orderFill.filledQuantity, filledQuantity) == 0 && Objects.equals(accountKey, orderFill.accountKey) && orderType == orderFill.orderType && priceLinkBase == orderFill.priceLinkBase && offsetMode == orderFill.offsetMode && Objects.equals(legs, orderFill.legs) && Objects.equals(tag, orderFill.tag);
    }

    /**
     * Hashes the same twelve fields that equals compares, so equal fills give equal hashes,
     * including when fields are NaN.
     */
    @Override
    public int hashCode() {
        return Objects.hash(accountKey, orderId, orderType, stopPrice, limitPrice, priceLinkBase, offsetMode, stopPriceOffset, workingQuantity, filledQuantity, legs, tag);
    }

    public static class Builder {

        private String accountKey;
        /**
         * Long.MIN_VALUE marks an id that was never set, and validate() rejects it, so that value
         * can never serve as a real order id.
         */
        private long orderId = Long.MIN_VALUE;
        private OrderType orderType;
        private double stopPrice = Double.NaN;
        private double limitPrice = Double.NaN;
        private PriceLinkBase priceLinkBase;
        private OffsetMode offsetMode;
        private double stopPriceOffset = Double.NaN;
        private double workingQuantity = Double.NaN;
        private double filledQuantity = Double.NaN;
        /**
         * Legs start empty, and validate() does not count them, so a fill with no legs still
         * builds.
         */
        private List<OrderFillLeg> legs = new ArrayList<>();
        private String tag;

        public Builder() {
        }

        /**
         * Validation runs on the finished instance, and a failure throws before it is returned.
         * The builder keeps its state, so it can be fixed and built again.
         */
        public OrderFill build() {
            OrderFill data = new OrderFill(this);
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

        public Builder setOrderType(OrderType orderType) {
            this.orderType = orderType;
            return this;
        }

        public Builder setStopPrice(double stopPrice) {
            this.stopPrice = stopPrice;
            return this;
        }

        public Builder setLimitPrice(double limitPrice) {
            this.limitPrice = limitPrice;
            return this;
        }

        public Builder setPriceLinkBase(PriceLinkBase priceLinkBase) {
            this.priceLinkBase = priceLinkBase;
            return this;
        }

        public Builder setOffsetMode(OffsetMode offsetMode) {
            this.offsetMode = offsetMode;
            return this;
        }

        public Builder setStopPriceOffset(double stopPriceOffset) {
            this.stopPriceOffset = stopPriceOffset;
            return this;
        }

        public Builder setWorkingQuantity(double workingQuantity) {
            this.workingQuantity = workingQuantity;
            return this;
        }

        public Builder setFilledQuantity(double filledQuantity) {
            this.filledQuantity = filledQuantity;
            return this;
        }

        /**
         * Appends to the builder's own list, and validate() performs no null or content checks on
         * legs.
         */
        public Builder addLeg(OrderFillLeg leg) {
            this.legs.add(leg);
            return this;
        }

        /**
         * Copies the argument so the caller's list stays separate, and it replaces any legs added
         * earlier; a null argument makes the ArrayList constructor throw NullPointerException.
         */
        public Builder setLegs(List<OrderFillLeg> legs) {
            this.legs = new ArrayList<>(legs);
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }
    }

    /**
     * Checks run in order and stop at the first failure. Every failure throws
     * IllegalStateException except the tag check, which throws IllegalArgumentException.
     */
    private void validate() {
        if (accountKey == null) {
            throw new IllegalStateException("AccountKey not set");
        }

        if (orderId == Long.MIN_VALUE) {
            throw new IllegalStateException("OrderId invalid");
        }

        if (orderType == null) {
            throw new IllegalStateException("OrderType not set");
        }

        // This check and the next one together mean stopPrice is set exactly when the type is STOP
        // or STOPLIMIT.
        if (Double.isNaN(stopPrice) && ((orderType == OrderType.STOP || orderType == OrderType.STOPLIMIT))) {
            throw new IllegalStateException("StopPrice not set when OrderType is STOP or STOPLIMIT");
        }

        if (!Double.isNaN(stopPrice) && !(orderType == OrderType.STOP || orderType == OrderType.STOPLIMIT)) {
            throw new IllegalStateException("StopPrice set when OrderType is not STOP or STOPLIMIT");
        }

        // NaN < 0.0 is false, so an unset price passes; -1.5 fails and 0.0 passes.
        if (stopPrice < 0.0) {
            throw new IllegalStateException("StopPrice should not be negative");
        }

        // The limit price must be present exactly for LIMIT, STOPLIMIT, LOC and TRAILSTOPLIMIT. A
        // STOPLIMIT therefore needs both a stop price and a limit price.
        if (Double.isNaN(limitPrice) && (orderType == OrderType.LIMIT ||
                orderType == OrderType.STOPLIMIT || orderType == OrderType.LOC ||
                orderType == OrderType.TRAILSTOPLIMIT)) {
            throw new IllegalStateException("LimitPrice not set when OrderType requires it");
        }

        if (!Double.isNaN(limitPrice) && !(orderType == OrderType.LIMIT ||
                orderType == OrderType.STOPLIMIT || orderType == OrderType.LOC ||
                orderType == OrderType.TRAILSTOPLIMIT)) {
            throw new IllegalStateException("LimitPrice set when OrderType doesn't require it");
        }

        if (limitPrice < 0.0) {
            throw new IllegalStateException("LimitPrice should not be negative");
        }

        // This check and the next one make offsetMode present exactly when priceLinkBase is set to
        // something other than MANUAL. For example, BID needs an offset mode, while MANUAL or null
        // must have none.
        if (priceLinkBase != null && priceLinkBase != PriceLinkBase.MANUAL && offsetMode == null) {
            throw new IllegalStateException("OffsetMode not set when PriceLinkBase is not null or manual");
        }

        if (priceLinkBase == null || priceLinkBase == PriceLinkBase.MANUAL) {
            if (offsetMode != null) {
                throw new IllegalStateException("OffsetMode set when PriceLinkBase is null or manual");
            }
        }

        // This check and the next one make a price link base required for TRAILSTOP and
        // TRAILSTOPLIMIT and forbidden for every other type. So a TRAILSTOP with base LAST needs
        // an offsetMode, and one with base MANUAL must have none.
        if (priceLinkBase == null && (orderType == OrderType.TRAILSTOP || orderType == OrderType.TRAILSTOPLIMIT)) {
            throw new IllegalStateException("PriceLink not defined when OrderType is TRAILSTOP or TRAILSTOPLIMIT");
        }

        if (priceLinkBase != null && !(orderType == OrderType.TRAILSTOP || orderType == OrderType.TRAILSTOPLIMIT)) {
            throw new IllegalStateException("PriceLink defined when OrderType is not TRAILSTOP or TRAILSTOPLIMIT");
        }

        // For example, a TRAILSTOPLIMIT with base BID must carry an offsetMode, a stopPriceOffset
        // and a limitPrice, and no stopPrice.
        if (Double.isNaN(stopPriceOffset) && (orderType == OrderType.TRAILSTOP || orderType == OrderType.TRAILSTOPLIMIT)) {
            throw new IllegalStateException("StopPriceOffset not set when OrderType is TRAILSTOP or TRAILSTOPLIMIT");
        }

        if (!Double.isNaN(stopPriceOffset) && !(orderType == OrderType.TRAILSTOP || orderType == OrderType.TRAILSTOPLIMIT)) {
            throw new IllegalStateException("StopPriceOffset set when OrderType is not TRAILSTOP or TRAILSTOPLIMIT");
        }

        // Only presence is checked, so any non-NaN value passes here, including negative or
        // infinite ones.
        if (Double.isNaN(workingQuantity)) {
            throw new IllegalStateException("WorkingQuantity is not set");
        }

        if (Double.isNaN(filledQuantity)) {
            throw new IllegalStateException("FilledQuantity is not set");
        }

        // A null tag is allowed, and length counts UTF-16 chars, so a 40-char tag passes and a
        // 41-char tag fails.
        if (tag != null && tag.length() > MAX_TAG_LENGTH) {
            throw new IllegalArgumentException("Tag may not have more than 40 characters.");
        }
    }
}
