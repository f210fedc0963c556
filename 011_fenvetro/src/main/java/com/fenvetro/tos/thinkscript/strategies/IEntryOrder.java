/*
 * Defines an entry order: matching it to an exit through a shared instruction, setting or lazily
 * deriving its amount, recording its exit bar, price and closed state, and reopening it.
 */
package com.fenvetro.tos.thinkscript.strategies;

import com.fenvetro.util.MutableInteger;

/**
 * This interface declares API of any entry order.
 */
public interface IEntryOrder extends IOrder {
    boolean isSameOrderInstruction(IExitOrder exitOrder);

    void setExitTick(double exitTick);

    void setExitBar(int exitBar);

    void setClosed(boolean closed);

    void setOrderAmount(int orderAmount);

    void changeTradeSize(MutableInteger tradeSize, StrategyConfiguration settings);

    boolean isShortOrder();

    boolean isClosed();

    int getExitBar();

    double getExitTick();

    void reOpen();
}
