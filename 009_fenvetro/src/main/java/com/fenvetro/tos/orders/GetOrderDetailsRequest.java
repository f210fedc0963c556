/*
 * Serializable request that names an order id and the order management system to query; the system
 * is fixed at construction, while the id is set afterwards.
 */
package com.fenvetro.tos.orders;

import com.fenvetro.tos.enums.OrderManagementSystem;

import java.io.Serializable;

public class GetOrderDetailsRequest implements Serializable {
    private static final long serialVersionUID = -4982866294604270660L;

    private static final OrderManagementSystem DEFAULT_OMS = OrderManagementSystem.TOS;

    private final OrderManagementSystem oms;
    /**
     * Stays 0 unless setOrderId is called, since only the system is taken by the constructor.
     */
    private long orderId;

    public GetOrderDetailsRequest(OrderManagementSystem oms) {
        this.oms = oms;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public OrderManagementSystem getOms() {
        // falls back to the default system when none was given
        return oms != null ? oms : DEFAULT_OMS;
    }
}
