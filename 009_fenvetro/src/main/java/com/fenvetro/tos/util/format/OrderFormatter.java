package com.fenvetro.tos.util.format;

import com.fenvetro.tos.enums.OrderGroupType;

/**
 * Provider of representable info about elements of common order.
 *
 */
public interface OrderFormatter {

    /**
     * Get order's reference id.
     *
     * @return id of previous order in chain
     */
    long getRefOrderId();

    /**
     * Get order's own id.
     *
     * @return order's own id
     */
    long getOrderId();

    /**
     * Get order's trigger id
     *
     * @return trigger id
     */
    long getTriggerOrderId();

    /**
     * Getter for order group type.
     *
     * @return order group type
     * @see OrderGroupType#OCO
     * @see OrderGroupType#PAIR
     */
    OrderGroupType getOrderGroupType();

    /**
     * Getter for order group id.
     *
     * @return order group id
     */
    long getOrderGroupId();

    /**
     * Returns readable price of second order condition
     */
    String getPairPrice();

    /**
     * Returns readable operator of second order condition
     */
    String getConditionOperator();
}
