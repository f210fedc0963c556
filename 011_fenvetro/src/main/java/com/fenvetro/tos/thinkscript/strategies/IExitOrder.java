/*
 * Defines an exit order: checking the direction against an entry, the entry bar, trade profit, how
 * many entries it closed, and whether it came with an entry.
 */
package com.fenvetro.tos.thinkscript.strategies;

/**
 * This interface declares API of any exit order.
 */
public interface IExitOrder extends IOrder{
    void setEntryBar(int entryBar);

    int getEntryBar();

    void setTradePL(double tradePL);

    double getTradePL();

    void setClosedOrdersAmount(int closedOrdersAmount);

    int getClosedOrdersAmount();

    boolean canClose(IEntryOrder entryOrder);

    boolean isCoverOrder();

    boolean hasEntry();
}
