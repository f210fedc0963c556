/*
 * Management view with order and pending counts and text renderings of orders.
 */
package com.fenvetro.tos.orders.autoexecutor.processing;

public interface OrderProcessorMBean {
    int getOrderCount();
    int getPendingCount();

    String getOrderForJmx(long orderId);
    String showSomeOrderIds();
}
