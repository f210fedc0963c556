/*
 * Models an order that closes open entries. A COVER exit closes short entries and any other type
 * closes non-short ones. It records the entry bar, how many entry orders it closed and the trade
 * profit, which is scaled by the symbol's value on each read. hasEntry tells whether BaseStrategy
 * placed it together with an entry order (AUTO mode) or alone (TO_CLOSE mode).
 */
package com.fenvetro.tos.thinkscript.strategies;

import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;

public class BaseExitOrder extends BaseOrder implements IExitOrder {

    private final boolean hasEntry;
    private int entryBar;
    private double tradePL;
    private int closedOrdersAmount;
    private final ScriptCoreApi core;

    public BaseExitOrder(OrderType type, double tick, long time, int bar_number, OrderParent parent, boolean hasEntry,
        CustomColor tickColor, CustomColor arrowColor, String name, OrderConfiguration instruction, ScriptCoreApi core)
    {
        super(type, tick, time, bar_number, parent, tickColor, arrowColor, name, instruction);
        this.hasEntry = hasEntry;
        this.core = core;
    }

    @Override
    public String toString() {
        return "BaseExitOrder " + getBarNumber();
    }

    @Override
    public boolean hasEntry() {
        return hasEntry;
    }

    @Override
    public boolean isCoverOrder() {
        return getType() == OrderType.COVER;
    }

    @Override
    public boolean canClose(IEntryOrder entryOrder) {
        boolean is_short = entryOrder.isShortOrder();
        // For example, a SELL exit checked against a SHORT entry gives false, and a COVER exit
        // against the same entry gives true.
        return getType() == OrderType.COVER ? is_short : !is_short;
    }

    @Override
    public int getClosedOrdersAmount() {
        return closedOrdersAmount;
    }

    @Override
    public void setClosedOrdersAmount(int closed_orders_amount) {
        this.closedOrdersAmount = closed_orders_amount;
    }

    @Override
    public int getEntryBar() {
        return entryBar;
    }

    @Override
    public void setEntryBar(int entryBar) {
        this.entryBar = entryBar;
    }

    @Override
    public void setTradePL(double tradePL) {
        this.tradePL = tradePL;
    }

    @Override
    public double getTradePL() {
        // The stored value is raw and is scaled on every read, e.g. a stored 2.5 with getDV
        // returning 50 gives 125.
        return tradePL * core.getDV(core.getSymbol());
    }

    @Override
    public int getOrderAmount() {
        // Equals the trade size set through setTradeSize, and 0 until it is set.
        return getTradeSize();
    }
}
