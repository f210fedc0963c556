/*
 * Models an opening order that carries a signed share or contract amount, the bar and price at
 * which it was exited, and a closed flag that callers set when an exit matches it. The amount may
 * stay undefined at creation. In that case changeTradeSize fills it from the strategy settings the
 * first time it runs. reOpen then lets the same order be matched again.
 */
package com.fenvetro.tos.thinkscript.strategies;

import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.util.MutableInteger;

public class BaseEntryOrder extends BaseOrder implements IEntryOrder {
    /**
     * Amount of shares/contracts of this order.
     * A null value indicates that the order quantity hasn't been defined yet.
     */
    private Integer orderAmount;
    /**
     * Bar of the exit that closed this order, or 0 after reOpen.
     */
    private int exit_bar;
    protected double exit_tick;
    private boolean closed;

    public BaseEntryOrder(OrderType type, double tick, long time, int bar_number, OrderParent parent,
        CustomColor tickColor, CustomColor arrowColor, String name, OrderConfiguration instruction)
    {
        super(type, tick, time, bar_number, parent, tickColor, arrowColor, name, instruction);
    }

    @Override
    public boolean isSameOrderInstruction(IExitOrder exitOrder) {
        OrderConfiguration parentInstruction = getParentInstruction();
        // Returns false whenever this order has no instruction, so two orders that both lack one
        // never count as the same instruction.
        return parentInstruction != null && parentInstruction.equals(exitOrder.getParentInstruction());
    }

    @Override
    public String toString() {
        return "EntryOrder " + getBarNumber() + " @ " + getTick();
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    @Override
    public void changeTradeSize(MutableInteger trade_size, StrategyConfiguration settings) {
        // The amount is fixed on the first call only. For example, with an undefined amount,
        // getSign returning 1 and a settings trade size of 100, the amount becomes 100 and
        // trade_size grows by 100. Later changes to the settings do not alter it.
        if (orderAmount == null)
            setOrderAmount(getType().getSign() * settings.getTradeSize());
        trade_size.add(getOrderAmount());
    }

    @Override
    public void setOrderAmount(int orderAmount) {
        this.orderAmount = orderAmount;
    }

    @Override
    public int getOrderAmount() {
        // An undefined amount reads as 0, so such an order adds nothing to weighted sums such as
        // BaseStrategy.getEntryPrice.
        return orderAmount == null ? 0 : orderAmount;
    }

    @Override
    public boolean isShortOrder() {
        return getType() == OrderType.SHORT;
    }

    @Override
    public int getExitBar() {
        return exit_bar;
    }

    @Override
    public void setExitBar(int exit_bar) {
        this.exit_bar = exit_bar;
    }

    @Override
    public void setExitTick(double exit_tick) {
        this.exit_tick = exit_tick;
    }

    @Override
    public double getExitTick() {
        return exit_tick;
    }

    @Override
    public void reOpen() {
        // Only the closed flag and the exit bar are reset. The exit tick and the order amount keep
        // their values.
        setClosed(false);
        setExitBar(0);
    }
}
