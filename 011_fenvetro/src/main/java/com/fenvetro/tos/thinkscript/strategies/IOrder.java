/*
 * Defines the order data strategy code reads: type and side names, bar, time, price tick, colors
 * and name, plus a settable trade size and an active flag.
 */
package com.fenvetro.tos.thinkscript.strategies;

import com.fenvetro.tos.thinkscript.data.CustomColor;

/**
 * This interface declares common API of an order.
 */
public interface IOrder {
    int getOrderAmount();

    String getSide();

    String getFullSide();

    int getBarNumber();

    OrderType getType();

    long getTime();

    OrderParent getOrderParent();

    void setTradeSize(int tradeSize);

    double getTick();

    CustomColor getTickColor();

    CustomColor getArrowColor();

    int getTradeSize();

    void setActive(boolean isActive);

    boolean isActive();

    String getName();

    /**
     * Declared as Object here. BaseOrder narrows it to OrderConfiguration.
     */
    Object getParentInstruction();

}
