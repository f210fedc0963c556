/*
 * Decides whether an order is in auto-trading time; also defines ratio and time constants set to
 * MAX_VALUE.
 */
package com.fenvetro.tos.orders.autoexecutor.processing;

import com.fenvetro.tos.data.OrderData;

public interface TDAUResolver {
    double NULL_RATIO = Double.MAX_VALUE;
    long NULL_TIME = Long.MAX_VALUE;

    boolean isAutoTradingTime(OrderData order);
}
