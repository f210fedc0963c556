package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.OrderStatus;

/**
 * Scope for basic state of order strategy
 */
public interface OrderStrategyState {

    /**
     * Read-only view; the setters stay on OrderStrategy.
     */
    long getStrategyId();

    long getCloseTime();

    String getComments();

    OrderStatus getStatus();

    int getVersion();

}
