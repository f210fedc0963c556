/*
 * Holds the data every order shares: type, price tick, time, bar number, parent, colors, name and
 * originating instruction. All of these are fixed at construction. Trade size and the active flag
 * are the only mutable parts. Orders compare by bar number alone, so ordering ignores type, price
 * and time.
 */
package com.fenvetro.tos.thinkscript.strategies;

import com.fenvetro.tos.thinkscript.data.CustomColor;

public abstract class BaseOrder implements IOrder, Comparable {
    private final OrderType type;
    private final double tick;
    private final long time;
    private final int barNumber;
    protected final OrderParent parent;
    /**
     * Stays 0 until setTradeSize is called.
     */
    private int tradeSize;
    private final CustomColor tickColor;
    private final CustomColor arrowColor;
    private final String name;
    /**
     * Starts false. Callers switch it through setActive.
     */
    private boolean active;
    private final OrderConfiguration parentInstruction;

    protected BaseOrder(OrderType type, double tick, long time, int barNumber, OrderParent parent,
        CustomColor tickColor, CustomColor arrowColor, String name, OrderConfiguration instruction)
    {
        this.type = type;
        this.tick = tick;
        this.time = time;
        this.barNumber = barNumber;
        this.parent = parent;
        this.tickColor = tickColor;
        this.arrowColor = arrowColor;
        this.name = name;
        this.parentInstruction = instruction;
    }

    @Override
    public int compareTo(Object o) {
        // A null argument fails this check too, so it also raises IllegalArgumentException rather
        // than a NullPointerException.
        if (!(o instanceof BaseOrder))
            throw new IllegalArgumentException();
        BaseOrder that = (BaseOrder) o;
        // Two orders on the same bar compare as 0 even when their type or price differ, so this
        // ordering is not consistent with equals.
        return getBarNumber() == that.getBarNumber() ? 0 : (getBarNumber() > that.getBarNumber() ? 1 : -1);
    }

    @Override
    public OrderParent getOrderParent() {
        return parent;
    }

    @Override
    public int getBarNumber() {
        return barNumber;
    }

    @Override
    public OrderType getType() {
        return type;
    }

    @Override
    public int getTradeSize() {
        return tradeSize;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public double getTick() {
        return tick;
    }

    @Override
    public void setTradeSize(int tradeSize) {
        this.tradeSize = tradeSize;
    }

    @Override
    public String getSide() {
        return getType().getName();
    }

    @Override
    public CustomColor getTickColor() {
        return tickColor;
    }

    @Override
    public CustomColor getArrowColor() {
        return arrowColor;
    }

    @Override
    public String getFullSide() {
        return getType().getFullName();
    }

    @Override
    public void setActive(boolean isActive) {
        this.active = isActive;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public OrderConfiguration getParentInstruction() {
        return parentInstruction;
    }

}
